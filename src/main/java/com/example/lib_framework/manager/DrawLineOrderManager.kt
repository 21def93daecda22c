/*
 * Per-contract chart lines for working limit orders, held in memory only.
 */
package com.example.lib_framework.manager

import com.example.lib_framework.helper.SideType
import com.example.lib_framework.module.OrderBean
import com.github.yf.stockchart.DrawLineInfo

/**
 * 画线下单的线, 按合约 (contractInfoBean.name) 存放: 每张挂着的限价单是一条线
 */
object DrawLineOrderManager {

    private val drawLineMap = mutableMapOf<String, MutableList<DrawLineInfo>>()

    /**
     * A null id maps to the empty key, and getOrPut stores the new list, so callers hold the live
     * list that setWorkingOrders refills.
     */
    fun getDrawLineListById(contractId: String?): MutableList<DrawLineInfo> =
        drawLineMap.getOrPut(contractId.orEmpty()) { mutableListOf() }

    //以挂单重建各合约的线
    fun setWorkingOrders(orders: List<OrderBean>) {
        // Cleared in place rather than removed, so lists handed out earlier stay current.
        drawLineMap.values.forEach { it.clear() }
        // Only BUY_LIMIT and SELL_LIMIT orders become lines, filed under the order's contractCode.
        orders.filter { it.side == SideType.BUY_LIMIT.type || it.side == SideType.SELL_LIMIT.type }.forEach { order ->
            getDrawLineListById(order.contractCode).add(DrawLineInfo().apply {
                orderId = order.id
                orderSide = if (order.side == SideType.BUY_LIMIT.type) SideType.BUY.type else SideType.SELL.type
                orderLot = order.orderLot
                price = order.orderPrice
            })
        }
    }
}
