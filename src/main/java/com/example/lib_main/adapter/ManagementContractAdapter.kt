/*
 * Shows contract names for adding to a watch list and marks collected items with fixed colours.
 * Only uncollected rows depend on the theme, which is cached at construction and refreshed by
 * updateUIMode.
 */
package com.example.lib_main.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R

/**
 * 添加自选合约适配器
 */
class ManagementContractAdapter :
    BaseQuickAdapter<ContractInfoBean, BaseViewHolder>(R.layout.adapter_management_contract) {

    private var uiMode = SpUtils.getString("uiModel", "nightUIMode")

    override fun convert(holder: BaseViewHolder, item: ContractInfoBean) {
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        tvTitle.text = item.name

        // Collected rows look the same in both themes. Uncollected rows share one text colour and
        // differ only in background, chosen by whether the theme is "whiteUIMode".
        if (item.collected) {
            tvTitle.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
            tvTitle.setBackgroundResource(R.color.color_9f85)
        } else {
            tvTitle.setTextColor(UiUtil.getResColor(R.color.color_4d4d))
            if (uiMode == "whiteUIMode") {
                tvTitle.setBackgroundResource(R.color.color_f2f2)
            } else {
                tvTitle.setBackgroundResource(R.color.color_3e3e)
            }
        }
    }

    /**
     * Re-reads the theme and rebinds every row, so uncollected backgrounds switch at once.
     */
    fun updateUIMode() {
        uiMode = SpUtils.getString("uiModel", "nightUIMode")
        notifyDataSetChanged()
    }
}
