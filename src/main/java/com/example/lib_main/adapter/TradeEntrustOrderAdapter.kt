/*
 * Lists resting orders with their remaining quantity and two buttons per row, revoke and change.
 * Their clicks go to listeners that the host registers through the two setters. Rows are coloured
 * like the entrust list: cells by the cached uiMode, and the side cell by buy or sell. Until a
 * listener is set, clicks on its button do nothing.
 */
package com.example.lib_main.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.ext.formatPrice
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.module.OrderBean
import com.example.lib_framework.utils.UiUtil.getResColor
import com.example.lib_framework.utils.UiUtil.getResString
import com.example.lib_main.R
import java.math.BigDecimal

/**
 * 入场单(挂单)列表: 合约, 买卖, 委托价, 委托量, 挂单量, 委托时间, 撤单和改单按钮
 */
class TradeEntrustOrderAdapter : BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.adapter_trade_entrust_order) {

    private var uiMode = SpUtils.getString("uiModel", "nightUIMode")
    private var onRevokeListener: OnRevokeListener? = null
    private var onChangeListener: OnChangeListener? = null

    override fun convert(holder: BaseViewHolder, item: OrderBean) {
        val tvContractName = holder.getView<TextView>(R.id.tv_contract_name)
        val tvDeal = holder.getView<TextView>(R.id.tv_deal)
        val tvCommissionPrice = holder.getView<TextView>(R.id.tv_commission_price)
        val tvCommissionNum = holder.getView<TextView>(R.id.tv_commission_num)
        val tvPendingOrderQuantity = holder.getView<TextView>(R.id.tv_pending_order_quantity)
        val tvCommissionTime = holder.getView<TextView>(R.id.tv_commission_time)

        val textColor = getResColor(if (uiMode == "whiteUIMode") R.color.color_020 else R.color.color_ccc)
        tvContractName.setTextColor(textColor)
        tvCommissionPrice.setTextColor(textColor)
        tvCommissionNum.setTextColor(textColor)
        tvPendingOrderQuantity.setTextColor(textColor)
        tvCommissionTime.setTextColor(textColor)

        tvContractName.text = item.contractCode
        if (item.side == SideType.BUY_MARKET.type || item.side == SideType.BUY_LIMIT.type || item.side == SideType.BUY.type) {
            tvDeal.text = getResString(context, R.string.s_buy_tx)
            tvDeal.setTextColor(getResColor(R.color.color_c145))
        } else {
            tvDeal.text = getResString(context, R.string.s_sell_tx)
            tvDeal.setTextColor(getResColor(R.color.color_4faa))
        }
        tvCommissionPrice.text = item.orderPrice.formatPrice()
        tvCommissionNum.text = item.orderLot
        //挂单量 = 委托量 - 已成交量
        val orderLot = item.orderLot.toBigDecimalOrNull() ?: BigDecimal.ZERO
        // A lot that is not a valid number counts as zero. For example, orderLot "5" with
        // executeLot "2" shows 3, and orderLot "5" with an empty executeLot shows 5.
        val executeLot = item.executeLot.toBigDecimalOrNull() ?: BigDecimal.ZERO
        // toPlainString keeps scientific notation out of the text. The result goes negative if
        // executeLot exceeds orderLot.
        tvPendingOrderQuantity.text = orderLot.subtract(executeLot).toPlainString()
        tvCommissionTime.text = item.orderTime

        //撤单
        holder.getView<TextView>(R.id.tv_revoke).onClick {
            // Revoke receives only the order id, while change receives the whole OrderBean.
            // Listeners are read at click time, so a listener set after the rows are bound still
            // works.
            onRevokeListener?.revokeListener(item.id)
        }
        //改单
        holder.getView<TextView>(R.id.tv_change).onClick {
            onChangeListener?.changeListener(item)
        }
    }

    /**
     * Must be called when the UI mode changes; otherwise rows keep the colour read when the
     * adapter was built.
     */
    fun updateUIMode() {
        uiMode = SpUtils.getString("uiModel", "nightUIMode")
        notifyDataSetChanged()
    }

    fun setOnRevokeListener(l: OnRevokeListener) {
        onRevokeListener = l
    }

    fun setOnChangeListener(l: OnChangeListener) {
        onChangeListener = l
    }

    interface OnRevokeListener {
        fun revokeListener(orderId: String)
    }

    interface OnChangeListener {
        fun changeListener(order: OrderBean)
    }
}
