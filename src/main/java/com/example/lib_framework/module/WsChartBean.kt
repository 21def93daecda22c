package com.example.lib_framework.module

//ws K线, channel 为 KLINE:<周期>, symbol 为 品种+交易所+"_"+合约
class WsChartBean(val channel: String, val symbol: String, val data: List<Data>)
