/*
 * Lists every LanguageType with the stored one marked. A click saves the picked type at once and
 * moves the mark; nothing here restarts the screen or applies the language.
 */
package com.example.lib_main.ui.activity

import androidx.databinding.library.baseAdapters.BR
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.base.BaseMvvmActivity
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.helper.LanguageType
import com.example.lib_main.R
import com.example.lib_main.adapter.LanguageSelAdapter
import com.example.lib_main.databinding.ActivitySelLanguageBinding
import com.example.lib_main.module.LanguageSelBean
import com.example.lib_net.viewmoudel.BaseViewModel

/**
 * 语言: 点选一种语言存为 SpUtils Int "languageType" (LanguageType.type, 默认简体中文)
 */
class SelLanguageActivity : BaseMvvmActivity<ActivitySelLanguageBinding, BaseViewModel>() {

    private val languageAdapter by lazy { LanguageSelAdapter() }

    override fun getLayoutRes(): Int = R.layout.activity_sel_language

    override fun bindVariableId(): Int = BR.viewModel

    override fun initView() {
        super.initView()
        bindingView.ivBack.onClick { finish() }
        bindingView.rv.layoutManager = LinearLayoutManager(this)
        bindingView.rv.adapter = languageAdapter
        languageAdapter.setOnItemClickListener { _, _, position ->
            val picked = languageAdapter.data[position]
            SpUtils.put("languageType", picked.languageType.type)
            // Identity comparison marks exactly the clicked bean and clears the rest, so one row
            // is selected after each click.
            languageAdapter.data.forEach { it.isSel = it === picked }
            // The whole list is redrawn because the position of the previous selection is not
            // tracked.
            languageAdapter.notifyDataSetChanged()
        }
    }

    override fun initData() {
        super.initData()
        // A stored value that matches no LanguageType leaves every row unmarked.
        val current = SpUtils.getInt("languageType", LanguageType.CHINESE.type)
        languageAdapter.setList(LanguageType.values().map { LanguageSelBean(it, it.type == current) })
    }
}
