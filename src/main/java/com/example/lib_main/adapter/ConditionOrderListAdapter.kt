/*
 * Binds conditional orders from a WsPositionBean payload into list rows. It turns raw fields into
 * display text: contract code, localized status and expiry, buy or sell label, trigger condition,
 * close prices and creation time. Absent values show as "-". The theme is a mutable field read at
 * construction. updateUIMode rereads it and rebinds all rows, so callers must invoke it after
 * changing the stored "uiModel" value for the list to recolor.
 */
package com.example.lib_main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.ext.formatPrice
import com.example.lib_framework.ext.getDateYMDHMS
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.module.WsPositionBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.AdapterConditionOrderListBinding

class ConditionOrderListAdapter :
    BaseQuickAdapter<WsPositionBean.Data.Order, BaseDataBindingHolder<AdapterConditionOrderListBinding>>(R.layout.adapter_condition_order_list) {
    //获取当前主题
    private var uiMode = SpUtils.getString("uiModel","nightUIMode")

    override fun convert(holder: BaseDataBindingHolder<AdapterConditionOrderListBinding>, item: WsPositionBean.Data.Order) {
        holder.dataBinding?.run {
            //设置主题
            if (uiMode != "whiteUIMode") {
                // Both branches style the same set of views, so each rebind fully overwrites the
                // colors left by the other theme.
                llTitle.setBackgroundResource(R.color.color_1317)
                tvDesignation.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
                tvState.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
                tvDeal.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
                tvCondition.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
                tvStopLossPrice.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
                tvProfitPrice.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
                tvValidity.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
                tvCreationTime.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
            }else{
                llTitle.setBackgroundResource(R.color.white)
                tvDesignation.setTextColor(UiUtil.getResColor(R.color.color_020))
                tvState.setTextColor(UiUtil.getResColor(R.color.color_020))
                tvDeal.setTextColor(UiUtil.getResColor(R.color.color_020))
                tvCondition.setTextColor(UiUtil.getResColor(R.color.color_020))
                tvStopLossPrice.setTextColor(UiUtil.getResColor(R.color.color_020))
                tvProfitPrice.setTextColor(UiUtil.getResColor(R.color.color_020))
                tvValidity.setTextColor(UiUtil.getResColor(R.color.color_020))
                tvCreationTime.setTextColor(UiUtil.getResColor(R.color.color_020))
            }
            //合约名称
            tvDesignation.text = item.contractCode
            //状态
            tvState.text = UiUtil.getOrderStatus(context,item.orderStatus)
            //有效期
            tvValidity.text = UiUtil.getExpireType(context,item.expireType)
            //买卖
            tvDeal.text = when (item.side) {
                // The market and limit variants of one direction share a label. Any other side
                // value shows "-".
                SideType.BUY_MARKET.type,SideType.BUY_LIMIT.type -> {
                    UiUtil.getResString(context,R.string.s_buy_tx)
                }

                SideType.SELL_MARKET.type,SideType.SELL_LIMIT.type -> {
                    UiUtil.getResString(context,R.string.s_sell_tx)
                }
                else -> {
                    "-"
                }
            }
            // The trigger shows ">=" with slPrice when slPrice is present, otherwise "<=" with
            // tpPrice. When both are set, only slPrice is shown: slPrice "100" with tpPrice "120"
            // yields ">=" plus the formatted 100.
            tvCondition.text = when {
                !item.slPrice.isNullOrEmpty() -> {
                    ">=${(item.slPrice ?: "").formatPrice()}"
                }
                !item.tpPrice.isNullOrEmpty() -> {
                    "<=${(item.tpPrice ?: "").formatPrice()}"
                }
                else -> {
                    "-"
                }
            }
            // The close stop-loss price is formatted only when it is non-empty. A null or empty
            // string shows "-".
            tvStopLossPrice.text = if (!item.closeSlPx.isNullOrEmpty()) {
                (item.closeSlPx ?: "").formatPrice()
            }else{
                "-"
            }

            // Handled the same way as the stop-loss close price: closeTpPx is formatted when
            // present, otherwise "-" is shown.
            tvProfitPrice.text = if (!item.closeTpPx.isNullOrEmpty()) {
                (item.closeTpPx ?: "").formatPrice()
            }else{
                "-"
            }

            // orderTime is turned into a full year-to-second date string by the getDateYMDHMS
            // extension.
            tvCreationTime.text = item.orderTime.getDateYMDHMS()
        }
    }

    /**
     * 修改UI
     */
    fun updateUIMode(){
        // Every row's colors depend on uiMode, so after rereading it the whole data set is rebound
        // rather than single items.
        uiMode = SpUtils.getString("uiModel","nightUIMode")
        notifyDataSetChanged()
    }
}
