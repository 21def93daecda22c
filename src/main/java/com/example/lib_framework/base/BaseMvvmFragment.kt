/*
 * Adds a fragment-scoped ViewModel to the data-binding fragment base; it is created in onCreate,
 * before onCreateView and initView, so both can use it.
 */
package com.example.lib_framework.base

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.ParameterizedType

/**
 * 带 ViewModel 的 Fragment 基类
 */
abstract class BaseMvvmFragment<VB : ViewDataBinding, VM : ViewModel>(@LayoutRes layoutId: Int = 0) :
    BaseDataBindFragment<VB>(layoutId) {

    private lateinit var mViewModel: VM

    val viewModel: VM
        @JvmName("viewModelValue") get() = mViewModel

    fun getViewModel(): VM = mViewModel

    /**
     * Reads the second type argument of the direct superclass, so the fragment must extend
     * BaseMvvmFragment with concrete types or override this.
     */
    @Suppress("UNCHECKED_CAST")
    open fun initViewModelClass(): Class<VM> =
        (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<VM>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = ViewModelProvider(this)[initViewModelClass()]
    }
}
