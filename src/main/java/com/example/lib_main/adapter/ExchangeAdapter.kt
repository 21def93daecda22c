/*
 * Binds exchange tabs. Each row shows the item title; the selected item gets a highlight colour
 * and a visible underline, while the others get a theme-dependent colour and no line. The theme is
 * read from SpUtils at construction and again in updateUIMode, which rebinds every row.
 */
package com.example.lib_main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.module.ExchangeBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import android.view.View
import android.widget.TextView

/**
 * 交易所
 */
class ExchangeAdapter(data: MutableList<ExchangeBean>) :
    BaseQuickAdapter<ExchangeBean, BaseViewHolder>(R.layout.adapter_exchange, data) {

    private var uiMode = SpUtils.getString("uiModel", "nightUIMode")
    override fun convert(holder: BaseViewHolder, item: ExchangeBean) {
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        val viewLine = holder.getView<View>(R.id.view_line)
        tvTitle.text = item.title
        // Both branches set the text colour and the line visibility, so recycled rows are fully
        // reset. The selected colour is the same in both themes.
        if (item.isSel) {
            if (uiMode == "whiteUIMode") {
                tvTitle.setTextColor(UiUtil.getResColor(R.color.color_418))
            } else {
                tvTitle.setTextColor(UiUtil.getResColor(R.color.color_418))
            }
            viewLine.visibility = View.VISIBLE
        } else {
            if (uiMode == "whiteUIMode") {
                tvTitle.setTextColor(UiUtil.getResColor(R.color.color_646))
            } else {
                tvTitle.setTextColor(UiUtil.getResColor(R.color.color_9a9a))
            }
            viewLine.visibility = View.GONE
        }
    }

    fun updateUIMode() {
        uiMode = SpUtils.getString("uiModel", "nightUIMode")
        notifyDataSetChanged()
    }
}
