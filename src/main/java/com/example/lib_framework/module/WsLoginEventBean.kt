package com.example.lib_framework.module

//ws 登录结果
class WsLoginEventBean(val user_name: String)
