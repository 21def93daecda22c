/*
 * An attached popup that lists saved accounts and reports which one was picked. Callers hand over
 * the list with setData and a listener with setCallBack; onCreate wires the RecyclerView to the
 * lazily built adapter. A tap marks only the tapped bean as selected, changing the caller's list
 * in place. It then refreshes the adapter, passes the position to the callback if one is set and
 * dismisses the popup.
 */
package com.example.lib_login.login

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.lib_framework.module.AccountBean
import com.example.lib_login.R
import com.lxj.xpopup.core.AttachPopupView

class LoginAccountPopup(context: Context) : AttachPopupView(context) {
    private var typeList: MutableList<AccountBean> = mutableListOf()
    /**
     * Built on first access from whatever typeList holds then; later lists reach it through
     * setList.
     */
    private val adapter: LoginAccountAdapter by lazy { LoginAccountAdapter(typeList) }
    private lateinit var rv: RecyclerView
    private var callBack: CallBack? = null

    override fun getImplLayoutId(): Int {
        return R.layout.popup_login_account_select
    }

    fun setData(typeList: MutableList<AccountBean>) {
        // The reference is kept so the click handler below edits the same beans the caller passed
        // in.
        this.typeList = typeList
        this.adapter.setList(typeList)
    }


    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    override fun onCreate() {
        super.onCreate()
        rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rv.adapter = adapter
        // Position is the adapter index, which matches typeList because the adapter is always
        // given that list.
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

    interface CallBack {
        fun onCallBack(position: Int)
    }

    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }
}
