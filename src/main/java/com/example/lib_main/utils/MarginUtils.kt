/*
 * Computes margin, fee and floating profit-and-loss amounts, converting each into another currency
 * with rates read from SubscribeData.currencyRateList. A rate is found by currency code: the
 * "<currency>OTHER" key wins and is multiplied in unrounded, otherwise the "OTHER<currency>" key
 * is divided in and rounded to 2 decimals HALF_UP. getMargin and getFee first pick their record
 * from the subscribed margin or fee lists, while floatingProfitAndLossConverter takes the currency
 * directly. Shared data is only read, never written.
 */
package com.example.lib_main.utils

import com.example.lib_framework.helper.MarginType
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.manager.SubscribeData
import com.example.lib_framework.module.WsFeeEventBean
import com.example.lib_framework.module.WsMarginEventBean

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Returns 0.0 when no margin record matches. The three buy types use initialMargin and every other
 * side uses sellInitialMargin.
 */
fun getMargin(instrumentCode: String, side: Int, contractSize: String, lastPrice: String): Double {
    val wsMarginEventList = SubscribeData.wsMarginEventList
    val currencyRateList = SubscribeData.currencyRateList
    val data: WsMarginEventBean.Data? = wsMarginEventList.find {
        // The key is exchangeNo and commodityNo joined with no separator, so exchange "AB" with
        // commodity "CD" matches "ABCD".
        it.exchangeNo + it.commodityNo == instrumentCode
    }
    if (data != null) {
        // In by-lot mode the chosen margin value is used as the amount itself, and contractSize
        // and lastPrice are ignored.
        if (data.calculateMode == MarginType.BY_LOT.type) {
            return convertToBaseCurrency(
                data,
                currencyRateList,
                if (side == SideType.BUY_MARKET.type || side == SideType.BUY_LIMIT.type || side == SideType.BUY.type) data.initialMargin else data.sellInitialMargin
            )
        } else {
            // Otherwise the chosen value acts as a rate: size "10", price "100" and level 0.1 give
            // 100.0 before conversion.
            val marginLevel =
                if (side == SideType.BUY_MARKET.type || side == SideType.BUY_LIMIT.type || side == SideType.BUY.type) data.initialMargin else data.sellInitialMargin
            return convertToBaseCurrency(
                data,
                currencyRateList,
                BigDecimal(contractSize).multiply(BigDecimal(lastPrice)).multiply(BigDecimal(marginLevel))
                    .toDouble()
            )
        }
    } else {
        return 0.0
    }
}

/**
 * Returns margin unchanged for a null record or when neither rate key exists. For example, margin
 * 100 with only an "OTHER<currency>" rate of 7 gives 14.29.
 */
private fun convertToBaseCurrency(
    wsMarginEventBean: WsMarginEventBean.Data?,
    currencyRateList: Map<String, Double>,
    margin: Double,
): Double {
    if (wsMarginEventBean != null) {
        val addResult: String = wsMarginEventBean.currencyNo + "OTHER"
        val divResult: String = "OTHER" + wsMarginEventBean.currencyNo
        val addNum: Double? = currencyRateList[addResult]
        val divNum: Double? = currencyRateList[divResult]
        val type: String = if (addNum != null) "MUL" else {
            if (divNum != null) "DIV" else return margin
        }
        // BigDecimal(Double) takes the exact binary value of the double, so the product can carry
        // long decimals that no rounding trims.
        return if (type == "MUL") BigDecimal(margin).multiply(BigDecimal(addNum!!)).toDouble()
        else return BigDecimal(margin).divide(BigDecimal(divNum!!), 2, RoundingMode.HALF_UP).toDouble()
    } else {
        return margin
    }
}

/**
 * Unlike getMargin, the fee record is matched on commodityNo alone, and a missing record gives a
 * fee of 0.0.
 */
fun getFee(instrumentCode: String): Double {
    val wsFeeEventList = SubscribeData.wsFeeEventList
    val currencyRateList = SubscribeData.currencyRateList
    val data: WsFeeEventBean.Data? = wsFeeEventList.find { it.commodityNo == instrumentCode }
    val openCloseFee =  data?.openCloseFee ?: 0.0
    val addResult: String = data?.currencyNo + "OTHER"
    val divResult: String = "OTHER" + data?.currencyNo
    val addNum: Double? = currencyRateList[addResult]
    val divNum: Double? = currencyRateList[divResult]
    val type: String = if (addNum != null) "MUL" else {
        if (divNum != null) "DIV" else return openCloseFee
    }
    return if (type == "MUL") BigDecimal(openCloseFee).multiply(BigDecimal(addNum!!)).toDouble()
    else return BigDecimal(openCloseFee).divide(BigDecimal(divNum!!), 2, RoundingMode.HALF_UP).toDouble()
}

/**
 * With neither rate present the rate is 1.0 on the divide path, so num is only rounded: "12.345"
 * becomes 12.35.
 */
fun floatingProfitAndLossConverter(currencyNo: String, num: String): Double {
    val currencyRateList = SubscribeData.currencyRateList
    // A rate keyed "<currency>OTHER" is multiplied, one keyed "OTHER<currency>" is divided
    val addResult: String = currencyNo + "OTHER"
    val divResult: String = "OTHER" + currencyNo
    val addNum: Double? = currencyRateList[addResult]
    val divNum: Double? = currencyRateList[divResult]
    val type: String
    val rate: Double
    if (addNum != null) {
        type = "MUL"
        rate = addNum
    } else if (divNum != null) {
        type = "DIV"
        rate = divNum
    } else {
        type = ""
        rate = 1.0
    }
    // num must be a numeric string, or BigDecimal throws NumberFormatException.
    return if (type == "MUL") BigDecimal(num).multiply(BigDecimal(rate)).toDouble() else BigDecimal(num).divide(BigDecimal(rate),2,RoundingMode.HALF_UP).toDouble()
}
