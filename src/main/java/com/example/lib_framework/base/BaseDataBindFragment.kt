/*
 * Fragment base that owns the data-binding view and a fixed call order. onCreateView inflates and
 * binds; onViewCreated registers for events and then calls initView; every onResume applies the
 * theme before initData; onDestroyView unregisters. The loading helpers forward to the host
 * activity.
 */
package com.example.lib_framework.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.example.lib_common.event.EventPush
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.toast.ToastTool

/**
 * Fragment 基类: 绑定布局, 注册事件, 每次回到前台时按主题刷新并加载数据
 */
abstract class BaseDataBindFragment<VB : ViewDataBinding>(@LayoutRes private val layoutId: Int = 0) : Fragment() {

    private lateinit var mBindView: VB

    val bindView: VB
        /**
         * Renamed on the JVM so it doesn't clash with getBindView below.
         */
        @JvmName("bindViewValue") get() = mBindView

    fun getBindView(): VB = mBindView

    open fun getLayoutRes(): Int = layoutId

    /**
     * Inflates layoutId unless getLayoutRes is overridden; with the default 0, a subclass has to
     * override one of the two.
     */
    open fun initViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB =
        DataBindingUtil.inflate(inflater, getLayoutRes(), container, false)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBindView = initViewBinding(inflater, container)
        // Binds LiveData expressions to the view's lifecycle, so they stop when the view is
        // destroyed, even if the fragment lives on.
        mBindView.lifecycleOwner = viewLifecycleOwner
        return mBindView.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (BaseMvvmActivity.hasSubscriber(this)) {
            EventPush.ins().register(this)
        }
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Only the exact value whiteUIMode selects white; a missing key or any other value gives
        // night.
        if (SpUtils.getString("uiModel", "nightUIMode") == "whiteUIMode") initWhiteModeUI() else initNightModeUI()
        initData()
    }

    override fun onDestroyView() {
        if (BaseMvvmActivity.hasSubscriber(this)) {
            EventPush.ins().unRegister(this)
        }
        super.onDestroyView()
    }

    open fun initView() {}

    open fun initData() {}

    open fun initNightModeUI() {}

    open fun initWhiteModeUI() {}

    fun toast(msg: String?) = ToastTool.showTips(msg)

    fun navigate(route: String, arg: BaseArg? = null) {
        ARouter.getInstance().build(route).withSerializable("arg", arg).navigation(activity)
    }

    /**
     * Does nothing unless the host is a BaseMvvmActivity.
     */
    fun showLoading() {
        (activity as? BaseMvvmActivity<*, *>)?.showLoading()
    }

    fun dismissLoading() {
        (activity as? BaseMvvmActivity<*, *>)?.dismissLoading()
    }

    //页面是否在前台显示
    fun isActivityShow(): Boolean = isResumed && !isHidden
}
