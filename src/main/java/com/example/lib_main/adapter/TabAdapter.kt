package com.example.lib_main.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.AdapterTabBinding
import com.example.lib_main.module.TabBean

/**
 * 分时/周期 Tab
 */
class TabAdapter(data: MutableList<TabBean> = mutableListOf()) :
    BaseQuickAdapter<TabBean, BaseDataBindingHolder<AdapterTabBinding>>(R.layout.adapter_tab, data) {

    /**
     * Both branches set the text color and the line visibility, so a recycled tab never keeps the
     * previous tab's state.
     */
    override fun convert(holder: BaseDataBindingHolder<AdapterTabBinding>, item: TabBean) {
        // Callers redraw through setList after a theme switch, so the mode is read on every bind.
        val uiMode = SpUtils.getString("uiModel", "nightUIMode")
        holder.dataBinding?.run {
            tvTitle.text = item.title
            // The selected tab uses the same color in both themes.
            if (item.isSel) {
                tvTitle.setTextColor(UiUtil.getResColor(R.color.color_418))
                viewLine.visibility = View.VISIBLE
            } else {
                if (uiMode == "whiteUIMode") {
                    tvTitle.setTextColor(UiUtil.getResColor(R.color.color_646))
                } else {
                    tvTitle.setTextColor(UiUtil.getResColor(R.color.color_9a9a))
                }
                // INVISIBLE keeps every tab the same height whether selected or not.
                viewLine.visibility = View.INVISIBLE
            }
        }
    }
}
