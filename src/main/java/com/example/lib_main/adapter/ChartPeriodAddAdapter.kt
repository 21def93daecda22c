/*
 * Renders a pickable list of chart periods. Each row shows the localized name of its chart type,
 * and its background and text color depend on isSel. Unlike ChartPeriodAdapter, it registers no
 * child clicks and has no drag support.
 */
package com.example.lib_main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.module.ChartPeriodBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.AdapterChartPeriodAddBinding

class ChartPeriodAddAdapter :
    BaseQuickAdapter<ChartPeriodBean, BaseDataBindingHolder<AdapterChartPeriodAddBinding>>(R.layout.adapter_chart_period_add) {

    private val uiMode by lazy { SpUtils.getString("uiModel", "nightUIMode") }

    override fun convert(holder: BaseDataBindingHolder<AdapterChartPeriodAddBinding>, item: ChartPeriodBean) {
        holder.dataBinding?.run {
            tvName.text = UiUtil.getChartType(context,item.chartType.type)
            // Both branches set the background and the text color, so a recycled row never keeps a
            // previous item's highlight.
            if (item.isSel){
                rlBg.setBackgroundResource(R.color.color_6162)
                tvName.setTextColor(UiUtil.getResColor(R.color.color_ccc))
            }else{
                rlBg.setBackgroundResource(R.color.color_3e3e)
                tvName.setTextColor(UiUtil.getResColor(R.color.color_4d4d))
            }

        }
    }

}
