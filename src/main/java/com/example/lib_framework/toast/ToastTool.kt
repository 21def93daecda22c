/*
 * Shows a short toast on the application context; null or empty messages are skipped silently.
 */
package com.example.lib_framework.toast

import android.widget.Toast
import com.example.lib_framework.base.BaseApplication

object ToastTool {

    fun showTips(msg: String?) {
        if (!msg.isNullOrEmpty()) {
            Toast.makeText(BaseApplication.context, msg, Toast.LENGTH_SHORT).show()
        }
    }
}
