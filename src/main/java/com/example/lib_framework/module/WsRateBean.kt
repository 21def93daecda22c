/*
 * Models a rate message whose Data carries a list of Rate bid and ask quotes.
 */
package com.example.lib_framework.module

data class WsRateBean(
    val action: String,
    val data: Data,  // 报价数据
    val event: String,
    val id: String,
    val result: String,  // success、false对应订阅和取消操作
    val snapshot: String   // true、false，快照时为true
) {
    /**
     * Unlike the outer snapshot string, this flag is a Boolean.
     */
    data class Data(
        val rates: List<Rate>,
        val snapshot: Boolean
    )

    data class Rate(
        val askPrice: String,   //卖出价
        val bidPrice: String,  // 买入价
        val currencyPairId: Int  // 币对标识
    )
}
