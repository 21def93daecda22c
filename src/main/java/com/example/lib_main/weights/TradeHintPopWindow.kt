/*
 * Centered confirmation for placing, changing or cancelling an order, with an optional title:
 * cancel only closes it, confirm closes it and then calls the listener.
 */
package com.example.lib_main.weights

import android.content.Context
import android.widget.TextView
import com.example.lib_framework.ext.onClick
import com.example.lib_main.R
import com.lxj.xpopup.core.CenterPopupView

/**
 * 下单/改单/撤单确认: 确定时回调, 取消时关闭
 */
class TradeHintPopWindow(context: Context) : CenterPopupView(context) {

    private var hint = ""

    private var title: String? = null

    private var listener: OnClickListener? = null

    override fun getImplLayoutId(): Int = R.layout.popup_trade_hint

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_cancel).onClick { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).onClick {
            dismiss()
            listener?.click()
        }
    }

    override fun onShow() {
        super.onShow()
        // With no title set, the layout's own title text stays.
        title?.let { findViewById<TextView>(R.id.tv_title).text = it }
        // Both values are read on every show, so the setters must run before show.
        findViewById<TextView>(R.id.tv_hint).text = hint
    }

    fun setHint(text: String) {
        hint = text
    }

    fun setTitle(title: String) {
        this.title = title
    }

    fun setClickListener(l: OnClickListener) {
        listener = l
    }

    interface OnClickListener {
        fun click()
    }
}
