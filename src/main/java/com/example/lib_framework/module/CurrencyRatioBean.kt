package com.example.lib_framework.module

//汇率
class CurrencyRatioBean(val currency_no: String, val currency_group_no: String, val trade_rate: Double)
