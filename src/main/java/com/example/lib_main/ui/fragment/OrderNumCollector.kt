/*
 * Shows the buy and sell lot limits from each emitted OrderNums in the fragment's order panel, as
 * the localized amount label, then "<=", then the count.
 */
package com.example.lib_main.ui.fragment

import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import kotlinx.coroutines.flow.FlowCollector

class OrderNumCollector(private val fragment: KLineChartFragment): FlowCollector<OrderNums> {
    /**
     * It writes views directly and calls requireContext(), so it must be collected on the main
     * thread while the fragment is attached.
     */
    override suspend fun emit(value: OrderNums) {
        fragment.bindView.includeOrder.tvBuyNumTx.text =
            UiUtil.getResString(
                fragment.requireContext(),
                R.string.s_amount
            ) + "<=" + value.buyNum
        fragment.bindView.includeOrder.tvSellNumTx.text =
            UiUtil.getResString(
                fragment.requireContext(),
                R.string.s_amount
            ) + "<=" + value.sellNum
    }
}
