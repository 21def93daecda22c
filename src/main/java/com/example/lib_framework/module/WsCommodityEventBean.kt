/*
 * One commodity per message: an Int type plus code, exchange, currency, names, contract size and
 * tick size as strings.
 */
package com.example.lib_framework.module

//ws 品种, data 为 null 时列表结束
class WsCommodityEventBean(val data: Data?) {

    class Data(
        val commodity_type: Int,
        val commodity_no: String,
        val exchange_no: String,
        val trade_currency: String,
        val commodity_name: String,
        val commodity_eng_name: String,
        val contract_size: String,
        val commodity_tick_size: String
    )
}
