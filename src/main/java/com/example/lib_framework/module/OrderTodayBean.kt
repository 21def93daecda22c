package com.example.lib_framework.module

//当日订单
class OrderTodayBean
