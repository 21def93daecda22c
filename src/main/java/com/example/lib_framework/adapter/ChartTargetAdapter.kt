/*
 * Shows each indicator's title in one cell, coloured by sel: selected items get color_6162 with
 * white text, the others color_3e3e with color_ccc.
 */
package com.example.lib_framework.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.lib_framework.R
import com.example.lib_framework.module.ChartTargetBean
import com.example.lib_framework.utils.UiUtil

/**
 * 指标选择弹窗的指标列表, 选中的指标高亮
 */
class ChartTargetAdapter : BaseQuickAdapter<ChartTargetBean, BaseViewHolder>(R.layout.adapter_chart_target) {

    override fun convert(holder: BaseViewHolder, item: ChartTargetBean) {
        // Only runs when a row is bound, so after sel changes the adapter must be notified for the
        // row to repaint.
        holder.setText(R.id.tv_title, item.title)
        holder.setBackgroundResource(R.id.tv_title, if (item.sel) R.color.color_6162 else R.color.color_3e3e)
        holder.setTextColor(R.id.tv_title, UiUtil.getResColor(if (item.sel) R.color.white else R.color.color_ccc))
    }
}
