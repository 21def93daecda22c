package com.example.lib_framework.base

import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.core.RouteIndexes
import com.alibaba.android.arouter.launcher.ARouter
import com.tencent.mmkv.MMKV

/**
 * 应用入口: 保存全局 context, 初始化本地存储和路由
 */
class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        MMKV.initialize(this)
        RouteIndexes.load()
        ARouter.init(this)
    }

    companion object {
        lateinit var context: Context
    }
}
