/*
 * Wraps one pushed trade in nested Data, keeping price, volume and time as strings and both type
 * codes as Int.
 */
package com.example.lib_framework.module

//ws 成交, data 为 null 时快照结束
class WsDealsEventBean(val data: Data?) {

    class Data(
        val commodity_no: String,
        val contract_no: String,
        val price: String,
        val volume: String,
        val trade_date_time: String,
        val commodity_type: Int,
        val type: Int
    )
}
