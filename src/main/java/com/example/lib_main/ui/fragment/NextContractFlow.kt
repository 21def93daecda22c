/*
 * Steps the fragment's contract index forward, wrapping from last to first, then stores and emits
 * the contract at the new index.
 */
package com.example.lib_main.ui.fragment

import com.example.lib_framework.module.ContractInfoBean

import kotlinx.coroutines.flow.FlowCollector

class NextContractFlow(private val fragment: KLineChartFragment) {

    suspend fun run(collector: FlowCollector<ContractInfoBean>) {
        // With five contracts, index 4 wraps to 0.
        if (fragment.currentContractIndex == fragment.allContractList.size - 1) {
            fragment.currentContractIndex = 0
        } else {
            fragment.currentContractIndex += 1
        }
        fragment.contractInfoBean = fragment.allContractList[fragment.currentContractIndex]
        collector.emit(fragment.contractInfoBean)
    }
}
