/*
 * Keeps a list of open activities, maintained through add and remove, which finishAll closes in
 * one pass.
 */
package com.example.lib_framework.utils

import android.app.Activity

/**
 * 已打开页面的栈, 退出登录时全部关闭
 */
object FinishActivityManager {

    private val activities = mutableListOf<Activity>()

    fun add(activity: Activity) {
        activities.add(activity)
    }

    fun remove(activity: Activity) {
        activities.remove(activity)
    }

    fun finishAll() {
        // Loops over a copy, so any remove call made while finishing cannot alter the list being
        // iterated.
        activities.toList().forEach { it.finish() }
        activities.clear()
    }
}
