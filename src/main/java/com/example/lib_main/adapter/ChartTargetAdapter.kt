/*
 * Renders chart-target rows with the same layout as ChartPeriodAddAdapter. Each row shows the
 * ChartTargetBean title as stored and highlights the rows whose isShow is true.
 */
package com.example.lib_main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.module.ChartTargetBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.AdapterChartPeriodAddBinding

class ChartTargetAdapter :
    BaseQuickAdapter<ChartTargetBean, BaseDataBindingHolder<AdapterChartPeriodAddBinding>>(R.layout.adapter_chart_period_add) {

    private val uiMode by lazy { SpUtils.getString("uiModel", "nightUIMode") }

    override fun convert(holder: BaseDataBindingHolder<AdapterChartPeriodAddBinding>, item: ChartTargetBean) {
        holder.dataBinding?.run {
            tvName.text = item.title
            // Here isShow plays the part that isSel plays in the period list. Setting both
            // properties in each branch stops recycled rows from carrying over an earlier item's
            // colors.
            if (item.isShow){
                rlBg.setBackgroundResource(R.color.color_6162)
                tvName.setTextColor(UiUtil.getResColor(R.color.color_ccc))
            }else{
                rlBg.setBackgroundResource(R.color.color_3e3e)
                tvName.setTextColor(UiUtil.getResColor(R.color.color_4d4d))
            }

        }
    }

}
