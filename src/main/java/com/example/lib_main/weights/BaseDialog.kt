/*
 * Dialog with the given theme showing a layout resource; outside touches don't close it.
 */
package com.example.lib_main.weights

import android.app.Dialog
import android.content.Context

/**
 * 以布局 res 为内容的对话框
 */
class BaseDialog(context: Context, theme: Int, res: Int) : Dialog(context, theme) {

    init {
        setContentView(res)
        setCanceledOnTouchOutside(false)
    }
}
