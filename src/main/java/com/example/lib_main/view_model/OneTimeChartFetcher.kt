/*
 * Requests a chart for one contract, time and chart type, capped at the contract's oneTimeLimit,
 * and emits the response data once to the given flow collector.
 */
package com.example.lib_main.view_model

import com.example.lib_framework.module.ChartBean
import com.example.lib_net.manager.ApiManager
import kotlinx.coroutines.flow.FlowCollector

internal class OneTimeChartFetcher(
    private val contractId: String,
    private val time: String,
    private val chartType: Int,
    private val contract: ViewModelContract
) {
    suspend operator fun invoke(collector: FlowCollector<ChartBean>) {
        val response =
            ApiManager.api.getChart(contractId, time, chartType, contract.oneTimeLimit)
        collector.emit(response.data)
    }
}
