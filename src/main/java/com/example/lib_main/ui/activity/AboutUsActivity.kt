/*
 * Shows a back button that closes the screen and a version line. The line is built as "V" plus the
 * version name that AppManager reports for this app, and the screen has no view-model logic beyond
 * the BaseViewModel binding.
 */
package com.example.lib_main.ui.activity

import androidx.databinding.library.baseAdapters.BR
import com.example.lib_framework.base.BaseMvvmActivity
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.manager.AppManager
import com.example.lib_main.R
import com.example.lib_main.databinding.ActivityAboutUsBinding
import com.example.lib_net.viewmoudel.BaseViewModel

/**
 * 关于我们: 应用名称与版本
 */
class AboutUsActivity(private val layoutRes: Int = R.layout.activity_about_us) :
    BaseMvvmActivity<ActivityAboutUsBinding, BaseViewModel>() {

    override fun getLayoutRes(): Int = layoutRes

    override fun bindVariableId(): Int = BR.viewModel

    override fun initView() {
        super.initView()
        bindingView.ivBack.onClick { finish() }
        bindingView.tvVersion.text = "V" + AppManager.getAppVersionName(this)
    }
}
