/*
 * Error handler for the contract-info flow; its body does nothing.
 */
package com.example.lib_main.ui.fragment

import com.example.lib_framework.module.ContractInfoBean
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun resetContractInfoFlowError(collector: FlowCollector<ContractInfoBean>,e: Throwable){

}
