/*
 * Activity base that wires binding, ViewModel and events in a set order. onCreate sets the bound
 * content view, fetches the ViewModel and binds it to the layout variable, registers for events,
 * records the page in FinishActivityManager and calls initView last. Every onResume applies the
 * theme before initData, and onDestroy undoes the registrations. One loading dialog is built
 * lazily and reused, and fragments reach it too.
 */
package com.example.lib_framework.base

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.example.lib_common.event.EventPush
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.toast.ToastTool
import com.example.lib_framework.utils.FinishActivityManager
import java.lang.reflect.ParameterizedType

/**
 * 页面基类: 绑定布局和 ViewModel, 注册事件, 每次回到前台时按主题刷新并加载数据
 */
abstract class BaseMvvmActivity<VB : ViewDataBinding, VM : ViewModel> : AppCompatActivity() {

    private lateinit var mBindingView: VB

    private lateinit var mViewModel: VM

    private var loadingDialog: Dialog? = null

    val bindingView: VB
        /**
         * Renamed on the JVM so it doesn't clash with getBindingView; viewModel does the same.
         */
        @JvmName("bindingViewValue") get() = mBindingView

    fun getBindingView(): VB = mBindingView

    val viewModel: VM
        @JvmName("viewModelValue") get() = mViewModel

    fun getViewModel(): VM = mViewModel

    /**
     * Never null, but the empty Bundle returned when extras are missing isn't attached to the
     * intent, so writes to it are lost.
     */
    val intentExtras: Bundle get() = intent.extras ?: Bundle()

    abstract fun getLayoutRes(): Int

    abstract fun bindVariableId(): Int

    /**
     * Takes the second type argument of the direct superclass: for
     * BaseMvvmActivity<ActivityMainBinding, MainViewModel> it gives MainViewModel, so a page that
     * extends another subclass must override this.
     */
    @Suppress("UNCHECKED_CAST")
    open fun initViewModelClass(): Class<VM> =
        (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<VM>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBindingView = DataBindingUtil.setContentView(this, getLayoutRes())
        mBindingView.lifecycleOwner = this
        // ViewModelProvider hands back the same instance after a configuration change.
        mViewModel = ViewModelProvider(this)[initViewModelClass()]
        mBindingView.setVariable(bindVariableId(), mViewModel)
        if (hasSubscriber(this)) {
            EventPush.ins().register(this)
        }
        FinishActivityManager.add(this)
        initView()
    }

    override fun onResume() {
        super.onResume()
        if (SpUtils.getString("uiModel", "nightUIMode") == "whiteUIMode") initWhiteModeUI() else initNightModeUI()
        initData()
    }

    override fun onDestroy() {
        // Dismissed first so the dialog's window doesn't outlive the activity.
        loadingDialog?.dismiss()
        if (hasSubscriber(this)) {
            EventPush.ins().unRegister(this)
        }
        FinishActivityManager.remove(this)
        super.onDestroy()
    }

    open fun initView() {}

    open fun initData() {}

    open fun initNightModeUI() {}

    open fun initWhiteModeUI() {}

    fun toast(msg: String?) = ToastTool.showTips(msg)

    fun navigate(route: String, arg: BaseArg? = null) {
        ARouter.getInstance().build(route).withSerializable("arg", arg).navigation(this)
    }

    fun navigateAndFinish(route: String, arg: BaseArg? = null) {
        navigate(route, arg)
        finish()
    }

    fun showLoading() {
        // setCancelable(false) stops back presses from closing it, so it stays until
        // dismissLoading or onDestroy.
        val dialog = loadingDialog ?: Dialog(this).apply {
            setContentView(ProgressBar(context))
            setCancelable(false)
        }
        loadingDialog = dialog
        dialog.show()
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    companion object {
        //EventBus 不接受没有 @Subscribe 方法的订阅者
        fun hasSubscriber(subscriber: Any) =
            subscriber.javaClass.methods.any { it.isAnnotationPresent(org.greenrobot.eventbus.Subscribe::class.java) }
    }
}
