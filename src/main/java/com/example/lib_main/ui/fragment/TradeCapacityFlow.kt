/*
 * Works out how many lots of the current contract the available balance pays margin for, per side
 * at the last price, and emits both counts as a TradeCapacityBean. Counts start at zero and stay
 * zero unless available is above zero.
 */
package com.example.lib_main.ui.fragment

import com.example.lib_framework.helper.SideType
import com.example.lib_framework.manager.SubscribeData
import com.example.lib_main.utils.getMargin
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * name: TradeCapacityFlow
 */
internal suspend fun TimeLineChartFragment.emitTradeCapacity(
    collector: FlowCollector<TradeCapacityBean>
) {
    val buyNum = Ref.IntRef()
    val sellNum = Ref.IntRef()
    val accountEventBean = SubscribeData.fundList["OTHERUSD"]
    val available= accountEventBean?.available
    // toInt truncates first, so an available of 0.5 reads as 0 and skips the margin math.
    if(BigDecimal(available!!).toInt()>0){
        val buyMargin=getMargin(
            contractInfoBean.exchangeNo+contractInfoBean.instrumentNo,
            SideType.BUY.type,
            contractInfoBean.contractSize,
            lastPrice
        )
        val sellMargin=getMargin(
            contractInfoBean.exchangeNo+contractInfoBean.instrumentNo,
            SideType.SELL.type,
            contractInfoBean.contractSize,
            lastPrice
        )
        // Rounds down: available 100 with margin 30 gives 3, the lots the balance pays for. A zero
        // margin makes divide throw.
        buyNum.element = BigDecimal(available).divide(BigDecimal(buyMargin), 0, RoundingMode.DOWN).toInt()
        // Sell uses its own margin with the same rounding: available 100 with margin 40 gives 2.
        sellNum.element = BigDecimal(available).divide(BigDecimal(sellMargin), 0, RoundingMode.DOWN).toInt()
    }
    collector.emit(
        TradeCapacityBean(buyNum, sellNum)
    )
}
