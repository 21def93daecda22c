/*
 * Toggles the current contract in or out of the optional list and emits the new state.
 */
package com.example.lib_main.ui.fragment

import com.example.lib_framework.manager.ContractManager
import kotlinx.coroutines.flow.FlowCollector

/**
 * name: OptionalContractToggle
 */
internal suspend fun TimeLineChartFragment.toggleOptionalContract(
    collector: FlowCollector<Boolean>
) {
    // The flag is flipped first, so the branch below acts on the new value.
    collected = !collected
    if (collected) {
        ContractManager.addOptionalContract(contractInfoBean)
    } else {
        ContractManager.removeOptionalContract(contractInfoBean)
    }
    collector.emit(collected)
}
