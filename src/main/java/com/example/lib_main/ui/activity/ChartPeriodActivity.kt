/*
 * Edits the ordered list of chart periods stored in SpUtils under "chartPeriodList". The list is
 * loaded into a draggable adapter. Every drag end or row child click rewrites the stored list from
 * the adapter order and rebuilds the rows. Rebuilding recomputes which periods fall within the
 * first TAB_COUNT positions, so the marker follows each move. The companion functions are shared
 * with ChartPeriodAddActivity, which edits the same stored list.
 */
package com.example.lib_main.ui.activity

import android.content.Intent
import androidx.databinding.library.baseAdapters.BR
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.base.BaseMvvmActivity
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.helper.ChartType
import com.example.lib_framework.module.ChartPeriodBean
import com.example.lib_main.R
import com.example.lib_main.adapter.ChartPeriodAdapter
import com.example.lib_main.databinding.ActivityChartPeriodBinding
import com.example.lib_net.viewmoudel.BaseViewModel

/**
 * 常用周期: 图表的周期页签按此顺序排列, 前 7 个直接显示 (圆点选中); 可拖动排序, 置顶或置底, 添加或删除周期
 */
class ChartPeriodActivity(private val layoutRes: Int = R.layout.activity_chart_period) :
    BaseMvvmActivity<ActivityChartPeriodBinding, BaseViewModel>() {

    private val periodAdapter by lazy { ChartPeriodAdapter() }

    override fun getLayoutRes(): Int = layoutRes

    override fun bindVariableId(): Int = BR.viewModel

    override fun initView() {
        super.initView()
        bindingView.ivBack.onClick { finish() }
        bindingView.tvAdd.onClick { startActivity(Intent(this, ChartPeriodAddActivity::class.java)) }
        bindingView.rv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        bindingView.rv.adapter = periodAdapter
        // Dragging reorders the adapter data in place; save on drag end then persists that order.
        periodAdapter.draggableModule.isDragEnabled = true
        periodAdapter.draggableModule.setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {}

            override fun onItemDragMoving(source: RecyclerView.ViewHolder?, from: Int, target: RecyclerView.ViewHolder?, to: Int) {}

            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) = save()
        })
        //第一行移到最后, 其他行移到最前
        periodAdapter.setOnItemChildClickListener { _, _, position ->
            val item = periodAdapter.data.removeAt(position)
            // Example with [D1, M1, M5]: clicking row 0 gives [M1, M5, D1], and clicking row 2
            // gives [M5, D1, M1].
            if (position == 0) periodAdapter.data.add(item) else periodAdapter.data.add(0, item)
            save()
        }
    }

    override fun initData() {
        super.initData()
        show(readPeriods(), periodAdapter)
    }

    /**
     * Writes the list first, then rebuilds the rows so the TAB_COUNT flag matches the new
     * positions.
     */
    private fun save() {
        savePeriods(periodAdapter.data.map { it.chartType })
        show(periodAdapter.data.map { it.chartType }, periodAdapter)
    }

    /**
     * Indexes 0 through 6 are flagged; with the 13 default periods, the last six are unflagged.
     */
    private fun show(periods: List<ChartType>, adapter: ChartPeriodAdapter) =
        adapter.setList(periods.mapIndexed { index, type -> ChartPeriodBean(type, index < TAB_COUNT) })

    companion object {
        //图表页直接显示的周期页签个数
        const val TAB_COUNT = 7

        //保存的周期, 未保存时为图表页的默认周期
        fun readPeriods(): List<ChartType> = SpUtils.getList<ChartType>("chartPeriodList").ifEmpty {
            // Used only when the stored list is empty; ifEmpty returns these defaults without
            // saving them.
            mutableListOf(
                ChartType.D1, ChartType.M1, ChartType.M5, ChartType.M15, ChartType.M30, ChartType.H1, ChartType.H2,
                ChartType.H4, ChartType.W1, ChartType.MN1, ChartType.S15, ChartType.M3, ChartType.M10
            )
        }

        fun savePeriods(periods: List<ChartType>) {
            // Stored as the Gson JSON of the enum list, encoded directly through mkv.
            SpUtils.mkv.encode("chartPeriodList", SpUtils.gson.toJson(periods))
        }
    }
}
