/*
 * Writes debug-level messages to Logcat under the fixed tag LogUtil.
 */
package com.example.lib_common.log

import android.util.Log

object LogUtil {

    private const val TAG = "LogUtil"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }
}
