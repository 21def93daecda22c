/*
 * Each Data entry holds the best bid and ask, with price and volume, as strings.
 */
package com.example.lib_framework.module

//ws 盘口, symbol 为 品种+交易所+"_"+合约
class WsBookEventBean(val symbol: String, val data: List<Data>?) {

    class Data(
        val bid1_price: String,
        val bid1_volume: String,
        val ask1_price: String,
        val ask1_volume: String
    )
}
