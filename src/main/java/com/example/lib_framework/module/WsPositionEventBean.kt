/*
 * Models a position event shaped like the order event, with an event string, an int id and a
 * nullable Data payload.
 */
package com.example.lib_framework.module

data class WsPositionEventBean(
    val `data`: Data?,
    val event: String,
    val id: Int
) {
    /**
     * Price and volume are strings, not numbers.
     */
    data class Data(
        val commodity_no: String,  // 商品代码
        val commodity_type: Int,  // 合约类型
        val contract_no: String,  // 品种代码
        val exchange_no: String,   // 交易所代码
        val price: String,          // 成交均价
        val type: Int,
        val volume: String   // 持仓量

    )
}
