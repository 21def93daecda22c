/*
 * Takes the contract emitted by the next-contract step, unsubscribes the current one, disables
 * both arrow buttons, then passes it to updateContractInfo.
 */
package com.example.lib_main.ui.fragment

import com.example.lib_framework.module.ContractInfoBean

import kotlinx.coroutines.flow.FlowCollector

class NextContractInfoCollector(private val fragment: KLineChartFragment) : FlowCollector<ContractInfoBean> {

    override suspend fun emit(value: ContractInfoBean) {
        fragment.unSubscribe()
        fragment.bindView.ivTriangleLeft.isEnabled = false
        fragment.bindView.ivTriangleRight.isEnabled = false
        fragment.updateContractInfo(value)
    }
}
