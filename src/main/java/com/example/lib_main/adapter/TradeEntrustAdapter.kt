/*
 * Fills one row per order from its fields. The ordinary cells are painted with a colour chosen by
 * the UI mode cached in uiMode. The side cell gets a buy or sell label with its own colour. uiMode
 * is read from SpUtils when the adapter is built, so a caller must invoke updateUIMode after the
 * mode changes; that re-reads the mode and rebinds every row.
 */
package com.example.lib_main.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.ext.formatPrice
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.module.OrderBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_framework.utils.UiUtil.getResColor
import com.example.lib_framework.utils.UiUtil.getResString
import com.example.lib_main.R

/**
 * 当日委托列表: 合约, 买卖, 委托价, 委托量, 成交量, 状态, 委托时间
 */
class TradeEntrustAdapter : BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.adapter_trade_entrust) {

    private var uiMode = SpUtils.getString("uiModel", "nightUIMode")

    override fun convert(holder: BaseViewHolder, item: OrderBean) {
        val tvContractName = holder.getView<TextView>(R.id.tv_contract_name)
        val tvDeal = holder.getView<TextView>(R.id.tv_deal)
        val tvCommissionPrice = holder.getView<TextView>(R.id.tv_commission_price)
        val tvCommissionNum = holder.getView<TextView>(R.id.tv_commission_num)
        val tvTradeVolume = holder.getView<TextView>(R.id.tv_trade_volume)
        val tvStatus = holder.getView<TextView>(R.id.tv_status)
        val tvCommissionTime = holder.getView<TextView>(R.id.tv_commission_time)

        // Any stored mode other than "whiteUIMode" gets the second colour, including the
        // "nightUIMode" default used when nothing is stored.
        val textColor = getResColor(if (uiMode == "whiteUIMode") R.color.color_020 else R.color.color_ccc)
        tvContractName.setTextColor(textColor)
        tvCommissionPrice.setTextColor(textColor)
        tvCommissionNum.setTextColor(textColor)
        tvTradeVolume.setTextColor(textColor)
        tvStatus.setTextColor(textColor)
        tvCommissionTime.setTextColor(textColor)

        tvContractName.text = item.contractCode
        // Only the three buy side types count as buy; every other side value, including unknown
        // ones, is shown as sell.
        if (item.side == SideType.BUY_MARKET.type || item.side == SideType.BUY_LIMIT.type || item.side == SideType.BUY.type) {
            tvDeal.text = getResString(context, R.string.s_buy_tx)
            tvDeal.setTextColor(getResColor(R.color.color_c145))
        } else {
            tvDeal.text = getResString(context, R.string.s_sell_tx)
            tvDeal.setTextColor(getResColor(R.color.color_4faa))
        }
        tvCommissionPrice.text = item.orderPrice.formatPrice()
        // The lot strings are shown exactly as stored, without the formatting applied to the
        // price.
        tvCommissionNum.text = item.orderLot
        tvTradeVolume.text = item.executeLot
        // The status text is mapped from the order status code by UiUtil, using this adapter's
        // context.
        tvStatus.text = UiUtil.getOrderStatus(context, item.orderStatus)
        tvCommissionTime.text = item.orderTime
    }

    fun updateUIMode() {
        uiMode = SpUtils.getString("uiModel", "nightUIMode")
        notifyDataSetChanged()
    }
}
