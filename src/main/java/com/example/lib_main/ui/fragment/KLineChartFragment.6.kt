package com.example.lib_main.ui.fragment

import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.gone
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.ext.visible
import com.example.lib_framework.helper.ChartType
import com.example.lib_framework.module.ChartTargetBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.databinding.FragmentKLineBinding
import com.example.lib_main.module.TabBean
import com.example.lib_main.view_model.ViewModelContract
import com.example.lib_main.weights.ChartSetPopWindow
import com.example.lib_main.weights.ChartTargetPopWindow
import com.example.lib_main.weights.MinPopWindows
import com.github.yf.stockchart.StockChartConfig
import com.github.yf.stockchart.childchart.base.AbsChildChartFactory
import com.github.yf.stockchart.childchart.kchart.KChartConfig
import com.github.yf.stockchart.childchart.kdjchart.KdjChartConfig
import com.github.yf.stockchart.childchart.macdchart.MacdChartConfig
import com.github.yf.stockchart.childchart.rskchart.RsiChartConfig
import com.github.yf.stockchart.childchart.timebar.TimeBarConfig
import com.github.yf.stockchart.childchart.volumechart.VolumeChartConfig
import com.github.yf.stockchart.util.TargetUtil
import java.math.RoundingMode

class KLineChartFragment : BaseMvvmFragment<FragmentKLineBinding, ViewModelContract>() {

    private val chartConfig: StockChartConfig = StockChartConfig()
    private val kChartConfig: KChartConfig = KChartConfig()
    private val volumeChartConfig: VolumeChartConfig = VolumeChartConfig()
    private val timeBarConfig: TimeBarConfig = TimeBarConfig()
    private val macdChartConfig: MacdChartConfig = MacdChartConfig()
    private val kdjChartConfig: KdjChartConfig = KdjChartConfig()
    private val rsiChartConfig: RsiChartConfig = RsiChartConfig()

    private val auxiliaryTitleXOffset = 0f

    private var auxiliaryHeight = 0
    private var kLineAddHeight = 0
    private var auxiliaryMarginTop = 0

    private var chartType: ChartType? = null
    private var tabList = arrayListOf<TabBean>()
    private var exchangeIdList = listOf<String>()
    private var contractIdList = listOf<String>()

    private val mChildChartFactories = mutableMapOf<Int, AbsChildChartFactory<*>>()
    private var auxiliaryNum = 0
    private var auxiliaryTypeIndex = 1
    private val auxiliaryChartTargetList = mutableMapOf<Int, AbsChildChartFactory<*>>()

    private var masterAllTypeList = listOf<ChartTargetBean>()
    private var auxiliaryAllList = listOf<ChartTargetBean>()

    // Hooks the period, settings and chart-target pop-ups and the type selectors up to the chart.
    private fun initChartTargetPopWindow() {

        getMyMinPopWindows().apply {
            setClickListener(object : MinPopWindows.OnClickListener {
                override fun click(chartType: ChartType) {
                    // Only tab 6 is selected and shows the picked period as its title.
                    var sel = 0
                    tabList.onEach {
                        if (sel == 6) {
                            it.sel = true
                            it.title = UiUtil.getChartType(requireContext(), chartType.type)
                        } else {
                            it.sel = false
                        }
                        sel++
                    }
                    // The adapter gets the same list back after it has been changed in place.
                    tabAdapter.setList(tabList)

                    // The new type is stored before the time bar format is rebuilt, because that
                    // step reads this field.
                    this@KLineChartFragment.chartType = chartType
                    initTimeBarTypeByChartType()
                    // The old period is unsubscribed using the new type's subscribeType. The
                    // entities are then cleared and the state reset before new data is requested,
                    // so bars from the two periods are never mixed.
                    viewModel.unSubscribeChart(
                        exchangeIdList,
                        contractIdList,
                        chartType.subscribeType
                    )
                    chartConfig.removeAllKEntity()
                    viewModel.resetState()
                    viewModel.setChartType(chartType)
                    viewModel.getChartData {

                    }
                }
            })
        }

        getMyChartSetPopWindow().apply {
            setAuxiliaryNumClickListener(object :
                ChartSetPopWindow.OnAuxiliaryNumClickListener {
                override fun click(num: Int) {
                    auxiliaryNum = num
                    auxiliaryHeight = when (num) {
                        4 -> {
                            // Height left for the K-line and the auxiliary charts once the extra
                            // K-line height, the time bar and one top margin per auxiliary chart
                            // are taken off. The remainder is shared in num + 1 equal slots, one
                            // for the K-line and one per auxiliary chart.
                            val allHeight = bindView.chart.height - kLineAddHeight - timeBarConfig.height - auxiliaryMarginTop * num
                            val bigNum = allHeight.toBigDecimal()
                            clearAuxiliaryChart()
                            mChildChartFactories.forEach {
                                // Only factories with keys 1 to num are added again after the
                                // auxiliary charts are cleared. The map's iteration order decides
                                // the order in which they are attached.
                                if (it.key < num + 1) {
                                    chartConfig.addChildCharts(it.value)
                                }
                            }
                            bindView.apply {
                                rlAuxiliaryType2.visible()
                                rlAuxiliaryType3.visible()
                                rlAuxiliaryType4.visible()
                            }
                            // Rounds half up to a whole pixel. For example, 1000 px shared by 4
                            // auxiliary charts gives 1000 / 5 = 200 px each, and 1003 / 5 = 200.6
                            // becomes 201. Because of rounding, the slots can add up to a little
                            // more or less than the space available.
                            bigNum.divide(
                                (num + 1).toBigDecimal(),
                                0,
                                RoundingMode.HALF_UP
                            ).toInt()
                        }
                        3 -> {
                            val allHeight = bindView.chart.height - kLineAddHeight - timeBarConfig.height - auxiliaryMarginTop * num
                            val bigNum = allHeight.toBigDecimal()
                            clearAuxiliaryChart()
                            mChildChartFactories.forEach {
                                if (it.key < num + 1) {
                                    chartConfig.addChildCharts(it.value)
                                }
                            }
                            bindView.apply {
                                rlAuxiliaryType2.visible()
                                rlAuxiliaryType3.visible()
                                rlAuxiliaryType4.gone()
                            }
                            bigNum.divide(
                                (num + 1).toBigDecimal(),
                                0,
                                RoundingMode.HALF_UP
                            ).toInt()
                        }
                        2 -> {
                            val allHeight = bindView.chart.height - kLineAddHeight - timeBarConfig.height - auxiliaryMarginTop * num
                            val bigNum = allHeight.toBigDecimal()
                            clearAuxiliaryChart()
                            mChildChartFactories.forEach {
                                if (it.key < num + 1) {
                                    chartConfig.addChildCharts(it.value)
                                }
                            }
                            bindView.apply {
                                rlAuxiliaryType2.visible()
                                rlAuxiliaryType3.gone()
                                rlAuxiliaryType4.gone()
                            }
                            bigNum.divide(
                                (num + 1).toBigDecimal(),
                                0,
                                RoundingMode.HALF_UP
                            ).toInt()
                        }
                        1 -> {
                            // Same formula as the other branches, with num fixed at 1, so one
                            // margin is subtracted.
                            val allHeight =
                                bindView.chart.height - kLineAddHeight - timeBarConfig.height - auxiliaryMarginTop //1
                            val bigNum = allHeight.toBigDecimal()
                            clearAuxiliaryChart()
                            mChildChartFactories.forEach {
                                if (it.key < num + 1) {
                                    chartConfig.addChildCharts(it.value)
                                }
                            }
                            bindView.apply {
                                rlAuxiliaryType2.gone()
                                rlAuxiliaryType3.gone()
                                rlAuxiliaryType4.gone()
                            }
                            bigNum.divide(
                                (num + 1).toBigDecimal(),
                                0,
                                RoundingMode.HALF_UP
                            ).toInt()
                        }
                        else -> {
                            // For any other count, only the height is recalculated. The attached
                            // child charts and the visibility of the selector rows are left as
                            // they were.
                            val allHeight = bindView.chart.height - kLineAddHeight - timeBarConfig.height - auxiliaryMarginTop * num
                            allHeight.toBigDecimal().divide(
                                (num + 1).toBigDecimal(),
                                0,
                                RoundingMode.HALF_UP
                            )
                                .toInt()
                        }
                    }

                    // The K-line chart gets one equal slot plus the extra K-line height. Every
                    // auxiliary chart gets exactly one slot.
                    getKChartConfig().height = auxiliaryHeight + kLineAddHeight
                    volumeChartConfig.height = auxiliaryHeight
                    macdChartConfig.height = auxiliaryHeight
                    kdjChartConfig.height = auxiliaryHeight
                    rsiChartConfig.height = auxiliaryHeight

                    // Redraw only after all the heights are set, so the chart lays out once with
                    // the new split.
                    bindView.chart.notifyChanged()
                    // The type selector buttons are moved to match the new auxiliary height.
                    setAuxiliaryBtnLocation(auxiliaryHeight)
                }
            })
            setOnClickListener {
                when (it) {
                    // Keys 1, 3 and 4 open separate screens. Any other key does nothing here.
                    1 -> {
                        navigate("/main/activity/chart_period")
                    }
                    3 -> {
                        navigate("/main/activity/Master_Chart_Target")
                    }
                    4 -> {
                        navigate("/main/activity/Auxiliary_Chart_Target")
                    }
                }
            }
            setOnDrawLineClickListener {
                // The draw-line flag takes effect only on the next redraw, which is triggered
                // straight after.
                getKChartConfig().isShowDrawLine = it
                bindView.chart.notifyChanged()
            }
        }


        bindView.rlMasterType.onClick {
            showMasterChartTargetPopWindow()
        }
        bindView.rlAuxiliaryType1.onClick {
            // The index is recorded before the pop-up opens, so the selection handler knows which
            // selector row to relabel.
            auxiliaryTypeIndex = 1
            showAuxiliaryChartTargetPopWindow()
        }
        bindView.rlAuxiliaryType2.onClick {
            auxiliaryTypeIndex = 2
            showAuxiliaryChartTargetPopWindow()
        }
        bindView.rlAuxiliaryType3.onClick {
            auxiliaryTypeIndex = 3
            showAuxiliaryChartTargetPopWindow()
        }
        bindView.rlAuxiliaryType4.onClick {
            auxiliaryTypeIndex = 4
            showAuxiliaryChartTargetPopWindow()
        }

        getMyMasterChartTargetPopWindow().apply {
            setClickListener(object : ChartTargetPopWindow.OnClickListener {
                override fun click(name: String, chartType: Int) {
                    masterAllTypeList.onEach {
                        // Exactly the entries whose chartType matches are marked as selected. If
                        // nothing matches, none are selected.
                        it.sel = it.chartType == chartType
                    }
                    bindView.tvMasterType.text = name
                    // The index is replaced by the target for the chosen type, and its title
                    // offset is then reset to the shared X offset.
                    getKChartConfig().index = TargetUtil.getMasterChartTarget(chartType)

                    getKChartConfig().index?.textMarginLeft = auxiliaryTitleXOffset
                    bindView.chart.notifyChanged()
                    getMyMasterChartTargetPopWindow().dismiss()
                }
            })
        }
        getMyAuxiliaryChartTargetPopWindow().apply {
            setClickListener(object : ChartTargetPopWindow.OnClickListener {
                override fun click(name: String, chartType: Int) {
                    auxiliaryAllList.onEach {
                        it.sel = it.chartType == chartType
                    }
                    // auxiliaryTypeIndex was set by whichever selector row opened this pop-up.
                    // Only that row's label changes.
                    when (auxiliaryTypeIndex) {
                        1 -> {
                            bindView.tvAuxiliaryType1.text = name
                        }
                        2 -> {
                            bindView.tvAuxiliaryType2.text = name
                        }
                        3 -> {
                            bindView.tvAuxiliaryType3.text = name
                        }
                        4 -> {
                            bindView.tvAuxiliaryType4.text = name
                        }
                    }
                    // The !! throws if no factory is registered for chartType. Every type offered
                    // in the pop-up must therefore have an entry in auxiliaryChartTargetList.
                    resetAuxiliaryChart(auxiliaryChartTargetList[chartType]!!)
                    bindView.chart.notifyChanged()
                    getMyAuxiliaryChartTargetPopWindow().dismiss()
                }
            })
        }
    }

}
