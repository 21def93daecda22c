/*
 * Base screen for toggling chart indicators in a four-column grid. Subclasses supply only the
 * layout, the SpUtils key and the default titles. The list is loaded once into targets. A click
 * flips isShow on that bean, saves the whole list as JSON under the key and redraws the one item.
 */
package com.example.lib_main.ui.activity

import androidx.databinding.ViewDataBinding
import androidx.databinding.library.baseAdapters.BR
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.base.BaseMvvmActivity
import com.example.lib_framework.module.ChartTargetBean
import com.example.lib_main.R
import com.example.lib_main.adapter.ChartTargetAdapter
import com.example.lib_main.databinding.ActivityAuxiliaryChartTargetBinding
import com.example.lib_main.databinding.ActivityMasterChartTargetBinding
import com.example.lib_net.viewmoudel.BaseViewModel

/**
 * 指标设置: 点击指标决定图表是否提供它 (isShow), 存于 key 下; 图表取第一个提供的指标, 所以至少留一个
 */
abstract class ChartTargetActivity<VB : ViewDataBinding>(
    private val layoutRes: Int,
    private val key: String,
    private val defaults: List<String>
) : BaseMvvmActivity<VB, BaseViewModel>() {

    private val targetAdapter by lazy { ChartTargetAdapter() }

    override fun getLayoutRes(): Int = layoutRes

    override fun bindVariableId(): Int = BR.viewModel

    override fun initViewModelClass() = BaseViewModel::class.java

    override fun initView() {
        super.initView()
        // Views are found by id rather than through the binding because VB differs per subclass,
        // so both layouts must define iv_back and rv.
        findViewById<android.view.View>(R.id.iv_back).setOnClickListener { finish() }
        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = GridLayoutManager(this, 4)
        rv.adapter = targetAdapter
        val targets = SpUtils.getList<ChartTargetBean>(key).ifEmpty {
            // Defaults are numbered from 1 and only the first is shown. For example, MA is shown
            // while EMA, BOLL and CLEAR are hidden.
            defaults.mapIndexed { index, title -> ChartTargetBean(title, index + 1, index == 0) }.toMutableList()
        }
        targetAdapter.setList(targets)
        targetAdapter.setOnItemClickListener { _, _, position ->
            val target = targets[position]
            // Turning an indicator on is always allowed. Turning one off is allowed only while
            // another is still shown, so the last shown indicator cannot be hidden.
            if (!target.isShow || targets.count { it.isShow } > 1) {
                target.isShow = !target.isShow
                SpUtils.mkv.encode(key, SpUtils.gson.toJson(targets))
                targetAdapter.notifyItemChanged(position)
            }
        }
    }
}

class MasterChartTargetActivity : ChartTargetActivity<ActivityMasterChartTargetBinding>(
    R.layout.activity_master_chart_target, "masterChartTargetList", listOf("MA", "EMA", "BOLL", "CLEAR")
)

class AuxiliaryChartTargetActivity : ChartTargetActivity<ActivityAuxiliaryChartTargetBinding>(
    R.layout.activity_auxiliary_chart_target, "auxiliaryChartTargetList", listOf("VOL", "MACD", "KDJ", "RSI")
)
