/*
 * Steps the fragment's contract index back, wrapping from first to last, then stores and emits the
 * contract at the new index.
 */
package com.example.lib_main.ui.fragment

import com.example.lib_framework.module.ContractInfoBean

import kotlinx.coroutines.flow.FlowCollector

class PrevContractFlow(private val fragment: KLineChartFragment) {

    suspend fun run(collector: FlowCollector<ContractInfoBean>) {
        // With five contracts, index 0 wraps to 4.
        if (fragment.currentContractIndex == 0) {
            fragment.currentContractIndex = fragment.allContractList.size - 1
        } else {
            fragment.currentContractIndex -= 1
        }
        fragment.contractInfoBean = fragment.allContractList[fragment.currentContractIndex]
        collector.emit(fragment.contractInfoBean)
    }
}
