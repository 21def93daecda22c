/*
 * Renders a draggable list of chart-period rows. Each row shows its selection state, the localized
 * name of its chart type, and an arrow icon whose direction depends on whether the row is first.
 * The theme is read from SpUtils on the first bind and picks either the dark or the white set of
 * icons and colors. Any stored value other than "whiteUIMode" gets the dark set. Taps on the
 * location icon are registered as child clicks, so the owner handles them through the adapter's
 * child-click listener.
 */
package com.example.lib_main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.module.ChartPeriodBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.AdapterChartPeriodBinding

class ChartPeriodAdapter :
    BaseQuickAdapter<ChartPeriodBean, BaseDataBindingHolder<AdapterChartPeriodBinding>>(R.layout.adapter_chart_period),
    DraggableModule {

    /**
     * Read once and cached for the adapter's lifetime, so later changes to the stored value do not
     * affect this instance.
     */
    private val uiMode by lazy { SpUtils.getString("uiModel", "nightUIMode") }

    init {
        // Clicks on this icon are dispatched to the adapter's child-click listener along with the
        // row position.
        addChildClickViewIds(R.id.iv_location)
    }

    override fun convert(holder: BaseDataBindingHolder<AdapterChartPeriodBinding>, item: ChartPeriodBean) {
        holder.dataBinding?.run {
            if (item.isSel) {
                ivOval.setImageResource(R.mipmap.icon_oval_4108_sel)
            } else {
                ivOval.setImageResource(R.drawable.bg_oval_418)
            }
            // Position 0 gets the to-bottom arrow and every other position gets the to-top arrow.
            // For example, in a list of three, row 0 points down while rows 1 and 2 point up.
            if (holder.layoutPosition == 0) {
                if (uiMode != "whiteUIMode") {
                    ivLocation.setImageResource(R.mipmap.icon_to_bottom)
                } else {
                    ivLocation.setImageResource(R.mipmap.icon_to_bottom_white)
                }
            } else {
                if (uiMode != "whiteUIMode") {
                    ivLocation.setImageResource(R.mipmap.icon_to_top)
                } else {
                    ivLocation.setImageResource(R.mipmap.icon_to_top_white)
                }
            }
            // The title comes from the numeric type code of the chart type, resolved to a
            // localized string through the context.
            tvTitle.text = UiUtil.getChartType(context,item.chartType.type)
            if (uiMode != "whiteUIMode") {
                tvTitle.setTextColor(UiUtil.getResColor(R.color.color_ccc))
                ivSort.setImageResource(R.mipmap.icon_menu)
                llTitle.setBackgroundResource(R.color.color_131)
            } else {
                ivSort.setImageResource(R.mipmap.icon_menu_white)
                tvTitle.setTextColor(UiUtil.getResColor(R.color.color_3e3e))
                llTitle.setBackgroundResource(R.color.color_f8f)
            }
        }
    }

}
