/*
 * Renders take-profit and stop-loss orders as rows coloured by theme and side, and sends both row
 * buttons to one listener. The theme is read once into uiMode; after a switch, updateUIMode
 * re-reads it and rebinds every row.
 */
package com.example.lib_main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.ext.formatPrice
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.module.WsPositionBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.AdapterProfitLossListBinding

/**
 * One row per take-profit or stop-loss of an order: name, side, type, trigger price, lots, and the
 * modify and delete buttons, reported through [setOnItemClickListener] with their click type.
 */
class ProfitLossListAdapter :
    BaseQuickAdapter<WsPositionBean.Data.Order, BaseDataBindingHolder<AdapterProfitLossListBinding>>(R.layout.adapter_profit_loss_list) {
    /**
     * Passed to the listener as clickType; callers compare against these values to tell modify
     * from delete.
     */
    val modifyClickType = 1
    val delClickType = 2
    //获取当前主题
    private var uiMode = SpUtils.getString("uiModel", "nightUIMode")
    private var listener: ((clickType: Int, item: WsPositionBean.Data.Order) -> Unit)? = null

    fun setOnItemClickListener(listener: (clickType: Int, item: WsPositionBean.Data.Order) -> Unit) {
        this.listener = listener
    }

    override fun convert(holder: BaseDataBindingHolder<AdapterProfitLossListBinding>, item: WsPositionBean.Data.Order) {
        holder.dataBinding?.run {
            // Any stored value other than whiteUIMode gets the dark palette.
            val textColor = UiUtil.getResColor(if (uiMode != "whiteUIMode") R.color.color_f2f2 else R.color.color_020)
            llTitle.setBackgroundResource(if (uiMode != "whiteUIMode") R.color.color_1317 else R.color.white)
            tvDesignation.setTextColor(textColor)
            tvType.setTextColor(textColor)
            tvTriggerPrice.setTextColor(textColor)
            tvLot.setTextColor(textColor)
            tvDesignation.text = item.contractCode
            //买卖
            if (item.side in listOf(SideType.BUY_MARKET.type, SideType.BUY_LIMIT.type, SideType.BUY.type)) {
                tvDeal.text = UiUtil.getResString(context, R.string.s_buy_tx)
                tvDeal.setTextColor(UiUtil.getResColor(R.color.color_c145))
            } else {
                tvDeal.text = UiUtil.getResString(context, R.string.s_sell_tx)
                tvDeal.setTextColor(UiUtil.getResColor(R.color.color_4faa))
            }
            tvType.text = UiUtil.getTriggerType(context, item.triggerType)
            // A null trigger price is formatted as an empty string rather than skipped.
            tvTriggerPrice.text = (item.triggerPrice ?: "").formatPrice()
            tvLot.text = item.orderLot.toString()
            // Handlers are set on every bind, so a recycled row reports the item it currently
            // shows.
            tvModify.onClick { listener?.invoke(modifyClickType, item) }
            tvDelete.onClick { listener?.invoke(delClickType, item) }
        }
    }

    /**
     * 修改UI
     */
    fun updateUIMode() {
        // notifyDataSetChanged rebinds all rows, and that rebinding is what applies the new
        // colours.
        uiMode = SpUtils.getString("uiModel", "nightUIMode")
        notifyDataSetChanged()
    }
}
