package com.example.lib_framework.module

//ws K线的一根: time 为开盘时间(毫秒)
class Data(
    val time: Long,
    val open: String,
    val high: String,
    val low: String,
    val close: String,
    val volume: Long
)
