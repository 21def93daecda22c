package com.example.lib_framework.module

//列表某一行的更新
class NotifyData<T>(var position: Int = 0, var data: T)
