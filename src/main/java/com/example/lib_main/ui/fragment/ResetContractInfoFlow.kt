/*
 * Records the position's side on the fragment. For every contract in the shared list whose code
 * matches the position's contract code, it copies in the position's last, ask and bid prices and
 * emits that contract. If nothing matches, nothing is emitted.
 */
package com.example.lib_main.ui.fragment

import com.example.lib_framework.helper.ContractDataProvide
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.module.PositionDetail
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun TradeFragment.resetContractInfoFlow(
    positionDetail: PositionDetail,
    collector: FlowCollector<ContractInfoBean>
) {
    currentPositionSide =positionDetail.side
    ContractDataProvide.contractTotalList.forEach {
        if (it.code == positionDetail.contractCode) {
            it.lastPrice = positionDetail.lastPrice
            it.askPrice = positionDetail.askPrice
            it.bidPrice = positionDetail.bidPrice
            collector.emit(it)
        }
    }
}
