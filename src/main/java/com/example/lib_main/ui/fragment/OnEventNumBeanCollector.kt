/*
 * Shows the buy and sell limits as the localized amount text, then "<=", then the count. It also
 * stamps quoteSubTime with the current epoch seconds. If too long has passed since bookSubTime, it
 * asks the view model to subscribe to the book again.
 */
package com.example.lib_main.ui.fragment

import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import kotlinx.coroutines.flow.FlowCollector

internal class OnEventNumBeanCollector(private val tradeFragment: TradeFragment) : FlowCollector<OnEventNumBean>{
    override suspend fun emit(value: OnEventNumBean) {
        tradeFragment.bindView.tvBuyNumTx.text =
            UiUtil.getResString(
                tradeFragment.requireContext(),
                R.string.s_amount
            ) + "<=" + value.buyNum
        tradeFragment.bindView.tvSellNumTx.text =
            UiUtil.getResString(
                tradeFragment.requireContext(),
                R.string.s_amount
            ) + "<=" + value.sellNum
        /**触发订阅行情，检查是否断开*/
        val nowTime = System.currentTimeMillis() / 1000
        tradeFragment.quoteSubTime = nowTime
        // With bookSubTime 100 and restartSubTime 30, a time of 131 gives 31 > 30 and
        // resubscribes, but a time of 130 does not.
        if (nowTime - tradeFragment.bookSubTime > tradeFragment.restartSubTime) {
            tradeFragment.viewModel.subscribeBook(
                tradeFragment.exchangeIdList,
                tradeFragment.contractIdList
            )
        }
    }
}
