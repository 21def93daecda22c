/*
 * Binds each tab bean to a label and an arrow. A selected tab always gets the highlight colour,
 * and other tabs get a colour chosen by the stored UI mode. The arrow shows only when toggle is
 * true. The mode is read once when the adapter is built and is re-read only by updateUIMode.
 */
package com.example.lib_main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.module.TradeAdapterBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R

/**
 * 交易页的五个页签; 可切换明细与汇总的页签带箭头, 选中的高亮
 */
class TradeAdapter : BaseQuickAdapter<TradeAdapterBean, BaseViewHolder>(R.layout.adapter_trade) {

    private var uiMode = SpUtils.getString("uiModel", "nightUIMode")

    override fun convert(holder: BaseViewHolder, item: TradeAdapterBean) {
        val normal = if (uiMode == "whiteUIMode") R.color.color_3e3e else R.color.color_9a9a
        holder.setText(R.id.tv_name, item.name)
        holder.setTextColor(R.id.tv_name, UiUtil.getResColor(if (item.isSel) R.color.color_418 else normal))
        holder.setGone(R.id.iv_arrow, !item.toggle)
    }

    fun updateUIMode() {
        uiMode = SpUtils.getString("uiModel", "nightUIMode")
        notifyDataSetChanged()
    }
}
