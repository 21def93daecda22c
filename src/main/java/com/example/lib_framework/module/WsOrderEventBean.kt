package com.example.lib_framework.module

//ws 下单结果
class WsOrderEventBean(
    val commodity_no: String,
    val contract_no: String,
    val msg: String?,
    val action: String,
    val type: Int,
    val volume: String
)
