package com.example.lib_main.weights

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.helper.ChartType
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.core.BubbleAttachPopupView

/**
 * 更多周期弹窗: 周期列表中排在前六个之后的周期 (前六个已有自己的 Tab), 点击后回调并关闭
 */
class MinPopWindows(context: Context) : BubbleAttachPopupView(context) {

    private val minAdapter: MinAdapter by lazy {
        MinAdapter()
    }

    /**
     * Grid columns; read in onCreate, so setMaxNum must be called before the popup is first shown.
     */
    private var maxNum = 4

    private lateinit var onClickListener: MinPopWindows.OnClickListener

    private lateinit var rv: RecyclerView

    override fun getImplLayoutId() = R.layout.popup_min

    override fun onCreate() {
        super.onCreate()
        rv = findViewById(R.id.rv)
        rv.layoutManager = GridLayoutManager(rv.context, maxNum)
        // The adapter holds only the periods after the first six, so a click on row 0 reports the
        // seventh saved period.
        rv.adapter = minAdapter
        // setClickListener must have been called first, or the lateinit read throws.
        minAdapter.setOnItemClickListener { _, _, p ->
            onClickListener.click(minAdapter.data[p])
            dismiss()
        }
    }

    override fun onShow() {
        super.onShow()
        // The saved period list can change between shows (chart period screen), so it is read on
        // every show, with the same default the chart screens use.
        val chartPeriodList = SpUtils.mkv.decodeString("chartPeriodList")?.let {
            SpUtils.gson.fromJson<List<ChartType>>(it, object : TypeToken<List<ChartType>>() {}.type)
        }.orEmpty().ifEmpty {
            listOf(
                ChartType.D1, ChartType.M1, ChartType.M5, ChartType.M15, ChartType.M30, ChartType.H1,
                ChartType.H2, ChartType.H4, ChartType.W1, ChartType.MN1, ChartType.S15, ChartType.M3,
                ChartType.M10
            )
        }
        // The theme is read on every show, so a mode change applies the next time the popup opens.
        if (SpUtils.getString("uiModel", "nightUIMode") == "whiteUIMode") {
            rv.setBackgroundResource(R.color.white)
        } else {
            rv.setBackgroundResource(R.color.color_1317)
        }
        // The first six periods have tabs of their own; the rest are offered here.
        minAdapter.setList(chartPeriodList.drop(6))
    }

    fun setMaxNum(n: Int) {
        maxNum = n
    }

    fun setClickListener(onClickListener: MinPopWindows.OnClickListener) {
        this.onClickListener = onClickListener
    }

    interface OnClickListener {
        fun click(chartType: ChartType)
    }

    private class MinAdapter : BaseQuickAdapter<ChartType, BaseViewHolder>(R.layout.adapter_min_period) {

        /**
         * Each row reads the theme when it is bound, so its colour follows the mode at that
         * moment.
         */
        override fun convert(holder: BaseViewHolder, item: ChartType) {
            holder.setText(R.id.tv_title, UiUtil.getChartType(context, item.type))
            if (SpUtils.getString("uiModel", "nightUIMode") == "whiteUIMode") {
                holder.setTextColor(R.id.tv_title, UiUtil.getResColor(R.color.color_3e3e))
            } else {
                holder.setTextColor(R.id.tv_title, UiUtil.getResColor(R.color.color_ccc))
            }
        }
    }
}
