/*
 * Works out how many lots the available balance can margin on each side at the fragment's last
 * price, then emits both counts once as OrderNums.
 */
package com.example.lib_main.ui.fragment

import com.example.lib_framework.helper.SideType
import com.example.lib_framework.manager.SubscribeData
import com.example.lib_main.utils.getMargin
import kotlinx.coroutines.flow.FlowCollector
import java.math.BigDecimal
import java.math.RoundingMode

suspend fun FlowCollector<OrderNums>.emitOrderNums(fragment: KLineChartFragment) {
    var buyNum = 0
    var sellNum = 0

    val available = SubscribeData.fundList["OTHERUSD"]?.available
    // toInt() drops any fraction, so a balance below 1 skips the margin lookups and emits zeros
    // for both sides.
    if (BigDecimal(available).toInt() > 0) {
        // The margin for one lot is looked up by exchange number plus instrument number, side,
        // contract size and last price.
        val addBuildMargin = getMargin(
            fragment.contractInfoBean.exchangeNo + fragment.contractInfoBean.instrumentNo,
            SideType.BUY.type,
            fragment.contractInfoBean.contractSize,
            fragment.lastPrice
        )

        val addSellMargin = getMargin(
            fragment.contractInfoBean.exchangeNo + fragment.contractInfoBean.instrumentNo,
            SideType.SELL.type,
            fragment.contractInfoBean.contractSize,
            fragment.lastPrice
        )
        // RoundingMode.DOWN drops any remainder, e.g. available 250 over margin 100 gives 2, the
        // lots the balance pays for.
        buyNum = BigDecimal(available).divide(BigDecimal(addBuildMargin), 0, RoundingMode.DOWN)
            .toInt()
        sellNum = BigDecimal(available).divide(BigDecimal(addSellMargin), 0, RoundingMode.DOWN)
            .toInt()
    }
    emit(OrderNums(buyNum, sellNum))
}
