/*
 * Requests the daily slot schedule for a contract and time, and emits the response data once to
 * the given flow collector.
 */
package com.example.lib_main.view_model

import com.example.lib_framework.module.DailySlotBean
import com.example.lib_net.manager.ApiManager
import kotlinx.coroutines.flow.FlowCollector

internal class OneTimeDailySlotFetcher(
    private val contractId: String,
    private val time: String
) {
    suspend operator fun invoke(collector: FlowCollector<DailySlotBean>) {
        val response = ApiManager.api.getDailySlot(contractId, time)
        collector.emit(response.data)
    }
}
