/*
 * Works out how many lots can be bought and sold from the OTHERUSD available fund, then emits them
 * as an OnEventNumBean. Both counts start at zero and stay zero unless the available amount is
 * positive. Otherwise each side's margin comes from getMargin, keyed by exchange number plus
 * instrument number and given the contract size and last price.
 */
package com.example.lib_main.ui.fragment

import com.example.lib_framework.helper.SideType
import com.example.lib_framework.manager.SubscribeData
import com.example.lib_main.utils.getMargin
import kotlinx.coroutines.flow.FlowCollector
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.jvm.internal.Ref

internal suspend fun TradeFragment.onEventNumBeanFlow(collector: FlowCollector<OnEventNumBean>) {
    var buyNum = Ref.IntRef()
    var sellNum = Ref.IntRef()
    val available = SubscribeData.fundList["OTHERUSD"]?.available

    // toInt truncates, so an available value of 0.9 gives 0 and both counts stay zero.
    if (BigDecimal(available!!).toInt() > 0) {

        val marginBuy = getMargin(
            "${contractInfoBean.exchangeNo}${contractInfoBean.instrumentNo}",
            SideType.BUY.type,
            contractInfoBean.contractSize,
            contractInfoBean.lastPrice
        )
        val marginSell = getMargin(
            "${contractInfoBean.exchangeNo}${contractInfoBean.instrumentNo}",
            SideType.SELL.type,
            contractInfoBean.contractSize,
            contractInfoBean.lastPrice
        )
        // Whole lots only, so 250 available over margin 100 gives 2; a zero margin throws.
        buyNum.element = BigDecimal(available).divide(
            BigDecimal(marginBuy),
            0,
            RoundingMode.DOWN
        ).toInt()
        sellNum.element = BigDecimal(available).divide(
            BigDecimal(marginSell),
            0,
            RoundingMode.DOWN
        ).toInt()
    }
    // The bean clamps each count at zero when it is built.
    collector.emit(OnEventNumBean(buyNum, sellNum))


}
