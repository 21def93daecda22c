/*
 * Process-wide holder for fund, currency, rate, margin and fee data plus the latest fund event;
 * clear resets every field at once.
 */
package com.example.lib_framework.manager

import com.example.lib_framework.module.WsFeeEventBean
import com.example.lib_framework.module.WsFundEventBean
import com.example.lib_framework.module.WsMarginEventBean
import java.util.concurrent.ConcurrentHashMap

/**
 * ws 推送的账户数据
 */
object SubscribeData {

    //资金, 键为 currency_group_no + currency_no
    @JvmField
    val fundList = ConcurrentHashMap<String, WsFundEventBean>()

    fun getFundList() = fundList

    //资金币种组, 可重复
    @JvmField
    val currencyTitleList = mutableListOf<String>()

    fun getCurrencyTitleList() = currencyTitleList

    //汇率, 键为两币种相连
    val currencyRateList = mutableMapOf<String, Double>()

    val wsMarginEventList = mutableListOf<WsMarginEventBean.Data>()

    val wsFeeEventList = mutableListOf<WsFeeEventBean.Data>()

    var wsFundEvent: WsFundEventBean? = null

    fun clear() {
        fundList.clear()
        currencyTitleList.clear()
        currencyRateList.clear()
        wsMarginEventList.clear()
        wsFeeEventList.clear()
        wsFundEvent = null
    }
}
