/*
 * Centered confirm prompt: cancel only closes it, confirm closes it and then runs the listener.
 */
package com.example.lib_main.weights

import android.content.Context
import android.widget.TextView
import com.example.lib_framework.ext.onClick
import com.example.lib_main.R
import com.lxj.xpopup.core.CenterPopupView

/**
 * 确认提示: 确定时回调, 取消时关闭
 */
class HintPopWindow(context: Context) : CenterPopupView(context) {

    private var hint = ""

    /**
     * Optional; with none set, confirm just closes the prompt.
     */
    private var listener: (() -> Unit)? = null

    override fun getImplLayoutId(): Int = R.layout.popup_hint

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_cancel).onClick { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).onClick {
            dismiss()
            listener?.invoke()
        }
    }

    override fun onShow() {
        super.onShow()
        // Read on each show, so setHint must come before show to take effect for that showing.
        findViewById<TextView>(R.id.tv_hint).text = hint
    }

    fun setHint(text: String) {
        hint = text
    }

    fun setClickListener(listener: () -> Unit) {
        this.listener = listener
    }
}
