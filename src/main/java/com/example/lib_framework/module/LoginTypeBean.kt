package com.example.lib_framework.module

//登录服务器类型
class LoginTypeBean(val type: String, var sel: Boolean)
