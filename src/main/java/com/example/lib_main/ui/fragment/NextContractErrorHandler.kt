/*
 * Reports any failure while stepping to the next contract with a network-error toast from the
 * fragment's context, and emits no contract.
 */
package com.example.lib_main.ui.fragment

import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R

import kotlinx.coroutines.flow.FlowCollector

class NextContractErrorHandler(private val fragment: KLineChartFragment) {

    suspend fun handle(collector: FlowCollector<ContractInfoBean>, e: Throwable) {
        fragment.toast(UiUtil.getResString(fragment.requireContext(), R.string.s_network_error))
    }
}
