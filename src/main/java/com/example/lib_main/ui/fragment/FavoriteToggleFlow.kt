/*
 * Flips the fragment's favorite flag, then adds or removes the current contract through
 * ContractManager to match, and emits the new flag.
 */
package com.example.lib_main.ui.fragment

import com.example.lib_framework.manager.ContractManager

import kotlinx.coroutines.flow.FlowCollector

class FavoriteToggleFlow(private val fragment: KLineChartFragment) {

    suspend fun run(collector: FlowCollector<Boolean>) {
        fragment.collected = !fragment.collected
        if (fragment.collected) {
            ContractManager.addOptionalContract(fragment.contractInfoBean)

        } else {
            ContractManager.removeOptionalContract(fragment.contractInfoBean)

        }
        // Reached only if the ContractManager call returned without throwing.
        collector.emit(fragment.collected)
    }
}
