/*
 * Quote for one symbol; each Data holds last, previous close and settlement, open, high, low, ask,
 * bid, volume and open interest as strings.
 */
package com.example.lib_framework.module

//ws 行情, symbol 为 品种+交易所+"_"+合约
class StockBean(val symbol: String, val data: List<Data>?) {

    class Data(
        val last_price: String,
        val pre_close_price: String,
        val pre_settlement_price: String,
        val open_price: String,
        val highest_price: String,
        val lowest_price: String,
        val ask_price: String,
        val bid_price: String,
        val volume: String,
        val open_interest: String
    )
}
