package com.example.lib_login.login

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.lib_framework.module.LoginTypeBean
import com.example.lib_login.R
import com.lxj.xpopup.core.AttachPopupView

/**
 * An attached popup listing login types with single selection. setData stores the list and pushes
 * it to the adapter; setCallBack takes a nullable listener, so passing null stops click reports.
 * In onCreate the RecyclerView gets a vertical layout and the adapter. On a tap, sel becomes true
 * only for the tapped bean and false for all others. The list is rebound, the position goes to the
 * listener if present, and the popup closes.
 */
class LoginPopup(context: Context) : AttachPopupView(context) {
    private var typeList: MutableList<LoginTypeBean> = mutableListOf()
    /**
     * Lazy, so the adapter starts with the list held at first use; setData later swaps its
     * contents.
     */
    private val adapter: LoginTypeAdapter by lazy { LoginTypeAdapter(typeList) }
    private lateinit var rv: RecyclerView
    private var callBack: CallBack? = null

    override fun getImplLayoutId(): Int {
        return R.layout.popup_login_select
    }

    fun setData(typeList: MutableList<LoginTypeBean>) {
        this.typeList = typeList
        this.adapter.setList(typeList)
    }


    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    override fun onCreate() {
        super.onCreate()
        rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rv.adapter = adapter
        // Selection is written into the shared beans, so it persists the next time this list is
        // shown.
        adapter.setOnItemClickListener { _, _, position ->
            typeList.forEachIndexed { index, loginTypeBean ->
                loginTypeBean.sel = index == position
            }

            adapter.setList(typeList)
            rv.adapter = adapter
            if (callBack != null) {
                callBack?.onCallBack(position)
            }
            dismiss()
        }
    }

    fun setCallBack(callBack: CallBack?) {
        this.callBack = callBack
    }

    interface CallBack {
        fun onCallBack(position: Int)
    }
}
