/*
 * Web page screen whose title and address are fixed by each subclass; it shows the page in a
 * WebView with JavaScript on and closes on the back icon. Each of the three subclasses passes a
 * string resource and a lambda that reads its address from UrlManager.
 */
package com.example.lib_main.ui.activity

import androidx.databinding.library.baseAdapters.BR
import com.example.lib_framework.base.BaseMvvmActivity
import com.example.lib_framework.ext.onClick
import com.example.lib_main.R
import com.example.lib_main.databinding.ActivityWebviewBinding
import com.example.lib_net.manager.UrlManager
import com.example.lib_net.viewmoudel.BaseViewModel

/**
 * 网页: 标题与地址由页面决定 (客服, 隐私政策, 用户协议)
 */
abstract class WebviewActivity(private val titleRes: Int, private val url: () -> String) :
    BaseMvvmActivity<ActivityWebviewBinding, BaseViewModel>() {

    override fun getLayoutRes(): Int = R.layout.activity_webview

    override fun bindVariableId(): Int = BR.viewModel

    override fun initViewModelClass() = BaseViewModel::class.java

    override fun initView() {
        super.initView()
        bindingView.ivBack.onClick { finish() }
        bindingView.tvTitle.setText(titleRes)
        bindingView.webView.settings.javaScriptEnabled = true
        // The lambda runs here, so the address is UrlManager's value when the page opens, not when
        // the class is loaded.
        bindingView.webView.loadUrl(url())
    }
}

class CustomerServiceActivity : WebviewActivity(R.string.s_customer_service, { UrlManager.customerServerUrl })

class PrivacyPolicyActivity : WebviewActivity(R.string.s_privacy_policy, { UrlManager.privacyPolicyUrl })

class UserAgreementActivity : WebviewActivity(R.string.s_user_agreement, { UrlManager.userAgreementUrl })
