package com.example.lib_framework.module

//已登录帐号
data class AccountBean(val account: String, var password: String, var sel: Boolean)
