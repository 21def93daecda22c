/*
 * Groups pushed tick trades for one symbol; price, volume and open interest arrive as strings.
 */
package com.example.lib_framework.module

//ws 逐笔成交, time 为成交时间的毫秒数
class WsTickEventBean(val symbol: String, val data: List<Data>?) {

    class Data(
        val price: String,
        val volume: String,
        val open_interest: String,
        val time: String
    )
}
