/*
 * Receives trade capacity counts and writes them into the fragment's order panel as the buy and
 * sell amount limits.
 */
package com.example.lib_main.ui.fragment

import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import kotlinx.coroutines.flow.FlowCollector

/**
 * name: TradeCapacityCollector
 */
internal class TradeCapacityCollector(private val fragment: TimeLineChartFragment) :
    FlowCollector<TradeCapacityBean> {
    override suspend fun emit(bean: TradeCapacityBean) {
        // The text is the amount label followed by "<=" and the count, so three lots shows as
        // label<=3.
        fragment.bindView.includeOrder.tvBuyNumTx.text =
            UiUtil.getResString(fragment.requireContext(), R.string.s_amount) +
                    "<=${bean.buyNum}"
        fragment.bindView.includeOrder.tvSellNumTx.text =
            UiUtil.getResString(fragment.requireContext(), R.string.s_amount) +
                    "<=${bean.sellNum}"
    }
}
