/*
 * Implements double-press-to-exit with elapsed realtime, which wall-clock changes do not affect.
 */
package com.example.lib_framework.utils

import android.app.Activity
import android.os.SystemClock

/**
 * 连按两次返回键退出: 第一次回调 onFirstPress, 2 秒内再按则关闭所有页面
 */
object AppExit {

    private const val INTERVAL = 2000L

    private var lastPress = 0L

    fun onBackPressed(activity: Activity, onFirstPress: () -> Unit) {
        val now = SystemClock.elapsedRealtime()
        // A first press, or one 2000 ms or more after the last, only records the time: presses at
        // 10000 and 11500 exit, at 10000 and 12000 they do not.
        if (lastPress != 0L && now - lastPress < INTERVAL) {
            lastPress = 0L
            FinishActivityManager.finishAll()
            activity.finish()
        } else {
            lastPress = now
            onFirstPress()
        }
    }
}
