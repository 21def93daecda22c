/*
 * Shows every ChartType in a four-column grid and marks those in the stored period list. A click
 * toggles the clicked type in that list and saves it at once. A new type goes to the end. Removal
 * is refused while only one type remains, so this screen never empties the list.
 */
package com.example.lib_main.ui.activity

import androidx.databinding.library.baseAdapters.BR
import androidx.recyclerview.widget.GridLayoutManager
import com.example.lib_framework.base.BaseMvvmActivity
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.helper.ChartType
import com.example.lib_framework.module.ChartPeriodBean
import com.example.lib_main.R
import com.example.lib_main.adapter.ChartPeriodAddAdapter
import com.example.lib_main.databinding.ActivityChartPeriodAddBinding
import com.example.lib_main.ui.activity.ChartPeriodActivity.Companion.readPeriods
import com.example.lib_main.ui.activity.ChartPeriodActivity.Companion.savePeriods
import com.example.lib_net.viewmoudel.BaseViewModel

/**
 * 添加周期: 全部周期, 选中的在常用周期里; 点击加入 (排在最后) 或移出, 至少留一个
 */
class ChartPeriodAddActivity(private val layoutRes: Int = R.layout.activity_chart_period_add) :
    BaseMvvmActivity<ActivityChartPeriodAddBinding, BaseViewModel>() {

    private val addAdapter by lazy { ChartPeriodAddAdapter() }

    override fun getLayoutRes(): Int = layoutRes

    override fun bindVariableId(): Int = BR.viewModel

    override fun initView() {
        super.initView()
        bindingView.ivBack.onClick { finish() }
        bindingView.rv.layoutManager = GridLayoutManager(this, 4)
        bindingView.rv.adapter = addAdapter
        addAdapter.setOnItemClickListener { _, _, position ->
            val periods = readPeriods().toMutableList()
            val type = addAdapter.data[position].chartType
            // With stored [D1], clicking D1 leaves [D1] and clicking M1 gives [D1, M1].
            if (type !in periods) periods.add(type) else if (periods.size > 1) periods.remove(type)
            savePeriods(periods)
            show(periods)
        }
        show(readPeriods())
    }

    private fun show(periods: List<ChartType>) = addAdapter.setList(ChartType.values().map { ChartPeriodBean(it, it in periods) })
}
