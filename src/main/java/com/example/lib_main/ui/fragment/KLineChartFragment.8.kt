package com.example.lib_main.ui.fragment

import androidx.constraintlayout.widget.ConstraintLayout
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.dp2px
import com.example.lib_framework.ext.gone
import com.example.lib_framework.ext.visible
import com.example.lib_framework.module.ChartTargetBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.FragmentKLineBinding
import com.example.lib_main.view_model.ViewModelContract
import com.github.yf.stockchart.IStockChart
import com.github.yf.stockchart.StockChartConfig
import com.github.yf.stockchart.childchart.base.AbsChildChartFactory
import com.github.yf.stockchart.childchart.base.HighlightLabelConfig
import com.github.yf.stockchart.childchart.kchart.KChartConfig
import com.github.yf.stockchart.childchart.kchart.KChartFactory
import com.github.yf.stockchart.childchart.timebar.TimeBarConfig
import com.github.yf.stockchart.childchart.timebar.TimeBarFactory
import com.github.yf.stockchart.childchart.volumechart.VolumeChartConfig
import com.github.yf.stockchart.childchart.volumechart.VolumeChartFactory
import com.github.yf.stockchart.entities.Highlight
import com.github.yf.stockchart.entities.IKEntity
import com.github.yf.stockchart.listener.OnHighlightListener
import com.github.yf.stockchart.util.DimensionUtil
import com.github.yf.stockchart.util.NumberFormatUtil

class KLineChartFragment : BaseMvvmFragment<FragmentKLineBinding, ViewModelContract>() {

    /**
     * KLine图表
     */
    private lateinit var kChartFactory: KChartFactory

    /**
     * 时间轴
     */
    private lateinit var timeBarFactory: TimeBarFactory

    /**
     * 柱状图
     */
    private lateinit var volumeChartFactory: VolumeChartFactory

    /**
     * 图表配置
     */
    private lateinit var chartConfig: StockChartConfig
    private var auxiliaryTitleXOffset = 0f
    private lateinit var kChartConfig: KChartConfig
    private lateinit var volumeChartConfig: VolumeChartConfig
    private lateinit var timeBarConfig: TimeBarConfig
    private lateinit var mChildChartFactories: MutableMap<Int, AbsChildChartFactory<*>>
    private lateinit var auxiliaryChartTargetList: MutableMap<Int, AbsChildChartFactory<*>>

    private var auxiliaryMarginTop: Int = 0
    private var kLineAddHeight: Int = 0

    /**是否显示图表时间*/
    private var showChartXTime = true

    private lateinit var auxiliaryTypeList: MutableList<ChartTargetBean>
    private var auxiliaryAllList: MutableList<ChartTargetBean> = ArrayList()



    /**
     * auxiliaryTypeList must already be initialised and empty before this runs; entries are
     * appended, so a second call duplicates every shown indicator.
     */
    private fun initAuxiliaryChartSet() {
        auxiliaryAllList.forEach {
            if(it.isShow) auxiliaryTypeList.add(it)
        }
        // Exactly one entry is marked selected, the first; the rest are cleared even if they
        // arrived selected.
        auxiliaryTypeList.forEachIndexed {index, it-> it.sel = index == 0 }

        getMyAuxiliaryChartTargetPopWindow().setTitle(UiUtil.getResString(requireContext(),R.string.s_subgraph_index))
        getMyAuxiliaryChartTargetPopWindow().setData(auxiliaryTypeList)

        // 初始化子图表，默认全是第一个指标图表
        mChildChartFactories[1] = auxiliaryChartTargetList[auxiliaryTypeList[0].chartType]!!
        // Keys 1 to 4 all receive the same factory instance, so the four sub-chart slots start out
        // sharing one chart until one is replaced.
        mChildChartFactories[2] = auxiliaryChartTargetList[auxiliaryTypeList[0].chartType]!!
        mChildChartFactories[3] = auxiliaryChartTargetList[auxiliaryTypeList[0].chartType]!!
        mChildChartFactories[4] = auxiliaryChartTargetList[auxiliaryTypeList[0].chartType]!!
        // The titles must match the factory placed in the same slot above.
        getBindView().tvAuxiliaryType1.text = auxiliaryTypeList[0].title
        getBindView().tvAuxiliaryType2.text = auxiliaryTypeList[0].title
        getBindView().tvAuxiliaryType3.text = auxiliaryTypeList[0].title
        getBindView().tvAuxiliaryType4.text = auxiliaryTypeList[0].title
    }

    private fun setAuxiliaryBtnLocation(kcharMarginTop: Int) {
        val timBarMargin = this.timeBarConfig.height
        val layoutParams1: ConstraintLayout.LayoutParams =
            getBindView().rlAuxiliaryType1.layoutParams as ConstraintLayout.LayoutParams
        // Each auxiliary button sits below the K-line area, the time bar and as many auxiliary
        // slots as its own position; slot n adds n times (kcharMarginTop + auxiliaryMarginTop).
        // With kcharMarginTop 100, auxiliaryMarginTop 10, time bar height 20 and kLineAddHeight 0,
        // slot 1 gets 130 and slot 2 gets 240.
        layoutParams1.topMargin= kcharMarginTop+timBarMargin + auxiliaryMarginTop+kLineAddHeight
        getBindView().rlAuxiliaryType1.layoutParams=layoutParams1
        val layoutParams2: ConstraintLayout.LayoutParams =
            getBindView().rlAuxiliaryType2.layoutParams as ConstraintLayout.LayoutParams
        // The offsets must keep the same n-fold pattern as slot 1, or the buttons stop lining up
        // with their sub-charts.
        layoutParams2.topMargin= kcharMarginTop*2+timBarMargin + auxiliaryMarginTop*2+kLineAddHeight
        getBindView().rlAuxiliaryType2.layoutParams=layoutParams2
        val layoutParams3: ConstraintLayout.LayoutParams =
            getBindView().rlAuxiliaryType3.layoutParams as ConstraintLayout.LayoutParams
        layoutParams3.topMargin= kcharMarginTop*3+timBarMargin + auxiliaryMarginTop*3+kLineAddHeight
        getBindView().rlAuxiliaryType3.layoutParams=layoutParams3
        val layoutParams4: ConstraintLayout.LayoutParams =
            getBindView().rlAuxiliaryType4.layoutParams as ConstraintLayout.LayoutParams
        layoutParams4.topMargin= kcharMarginTop*4+timBarMargin + auxiliaryMarginTop*4+kLineAddHeight
        getBindView().rlAuxiliaryType4.layoutParams=layoutParams4

    }


    private fun initKChart() {
        // The factory captures kChartConfig here; the fields set below change that same config
        // object, so they must be set before the chart is drawn.
        kChartFactory = KChartFactory(getBindView().chart as IStockChart, kChartConfig)
        kChartConfig.run {
            // 指标画笔粗度
            indexStrokeWidth = DimensionUtil.dp2px(requireContext(), 0.5f)

            // Only applied when an indicator is configured; with a null index the label offset is
            // left unchanged.
            index?.run {
                // 指标标签左边距
                textMarginLeft = auxiliaryTitleXOffset
            }

            setOnHighlightListener(object : OnHighlightListener {

                override fun onHighlight(highlight: Highlight) {

                    val idx: Int = highlight.idx
                    val kEntities: List<IKEntity> = this@KLineChartFragment.chartConfig.kEntities
                    // The highlight index can fall outside the loaded entities, so it is checked
                    // before reading; the info panel is still shown afterwards.
                    if (idx >= 0 && idx < kEntities.size) {
                        val kEntity: IKEntity = kEntities[idx]
                        // Line and mountain charts only use the close price, so they take a
                        // separate branch from the open/high/low/close fields of the candle view.
                        if (kChartType is KChartConfig.KChartType.LINE || kChartType is KChartConfig.KChartType.MOUNTAIN) {
                            val closePrice: Float = kEntity.getClosePrice()
                            val end_price: String = UiUtil.getResString(requireContext(),R.string.s_price) + ":" + NumberFormatUtil.formatPrice(closePrice)
                            // The change ratio compares the highlighted close against the first
                            // non-empty entity in the visible area; when none exists, no ratio is
                            // built.
                            val lastIdx: Int? = getBindView().chart.findFirstNotEmptyKEntityIdxInDisplayArea()
                            val rose: String
                            if (lastIdx != null) {
                                val lastKEntity: IKEntity = kEntities[lastIdx]
                                rose = UiUtil.getResString(requireContext(),R.string.s_price_limit) + ":" + UiUtil.formatChangeRatio(
                                    closePrice,
                                    lastKEntity.getClosePrice()
                                )
                            }
                            val turnover: String =
                                UiUtil.getResString(requireContext(),R.string.s_trade_volume) + ":" + UiUtil.formatVolume(kEntity.getVolume())
                        } else {
                            val openPriceStr: String =
                                UiUtil.getResString(requireContext(),R.string.s_opening_price) + ":" + NumberFormatUtil.formatPrice(kEntity.getOpenPrice())
                            val closePriceStr: String =
                                UiUtil.getResString(requireContext(),R.string.s_spj) + ":" + NumberFormatUtil.formatPrice(kEntity.getClosePrice())
                            val highPriceStr: String =
                                UiUtil.getResString(requireContext(),R.string.s_high_price) + ":" + NumberFormatUtil.formatPrice(kEntity.getHighPrice())
                            val lowPriceStr: String =
                                UiUtil.getResString(requireContext(),R.string.s_low_price) + ":" + NumberFormatUtil.formatPrice(kEntity.getLowPrice())
                            // In candle mode the ratio is measured within one bar, close against
                            // open, not against a previous bar.
                            val turnover: String = UiUtil.getResString(requireContext(),R.string.s_price_limit) + ":" + UiUtil.formatChangeRatio(
                                kEntity.getClosePrice(),
                                kEntity.getOpenPrice()
                            )
                            val offsetAmount: String =
                                UiUtil.getResString(requireContext(),R.string.s_trade_volume) + ":" + UiUtil.formatVolume(kEntity.getVolume())
                            getBindView().tvHighlightOpen.text = openPriceStr
                            getBindView().tvHighlightClose.text = closePriceStr
                            getBindView().tvHighlightHigh.text = highPriceStr
                            getBindView().tvHighlightLow.text = lowPriceStr
                            getBindView().tvHighlightVolume.text = offsetAmount
                            getBindView().tvHighlightChange.text = turnover


                        }
                    }
                    // Runs on every highlight event, including an out-of-range index, so the panel
                    // can show values left from the previous highlight.
                    getBindView().llHighlightInfo.visible()}

                override fun onHighlightBegin() {
                }

                override fun onHighlightEnd() {
                    // Hidden only when the highlight ends; onHighlightBegin leaves visibility
                    // alone.
                    getBindView().llHighlightInfo.gone()
                }
            })

            // Shares the auxiliary top margin so that the positions worked out in
            // setAuxiliaryBtnLocation match the drawn charts.
            marginTop = auxiliaryMarginTop


            // Five left-axis labels, formatted as prices.
            leftLabelConfig = KChartConfig.LabelConfig(
                5,
                { value -> NumberFormatUtil.formatPrice(value) },
                DimensionUtil.sp2px(requireContext(), 8f),
                UiUtil.getResColor(R.color.color_a3a3),
                DimensionUtil.dp2px(requireContext(), 10f),
                DimensionUtil.dp2px(requireContext(), 30f),
                DimensionUtil.dp2px(requireContext(), 30f))

            // 高亮线左边价格标签配置
            highlightLabelLeft = HighlightLabelConfig(
                UiUtil.getResColor(R.color.color_a3a3),
                padding = DimensionUtil.dp2px(requireContext(), 5f),
                textSize = DimensionUtil.sp2px(requireContext(), 10f)
            )
        }
    }


    private fun initVolumeChart() {
        volumeChartFactory = VolumeChartFactory(getBindView().chart as IStockChart, volumeChartConfig)

        volumeChartConfig.run {
            marginTop = auxiliaryMarginTop
            // 高亮线左边标签配置
            highlightLabelLeft = HighlightLabelConfig(UiUtil.getResColor(R.color.color_a3a3),
                padding = DimensionUtil.dp2px(requireContext(),5f),
                textSize = DimensionUtil.sp2px(requireContext(),10f),
                textFormat = { value -> UiUtil.formatVolume(value.toLong()) }
            )
        }
    }

    /**
     * 初始化时间轴
     */
    private fun initTimeBar() {
        timeBarFactory = TimeBarFactory(getBindView().chart as IStockChart, timeBarConfig)
        timeBarConfig.run {
            // 高亮线时间标签区域背景色
            highlightLabelBgColor = UiUtil.getResColor(R.color.color_a3a3)
            // 画笔颜色
            labelTextColor = UiUtil.getResColor(R.color.color_e51d)
            // A zero text size hides the time labels without removing the time bar, so its height
            // still counts in the button offsets.
            labelTextSize = if (showChartXTime) 11f.dp2px else 0f
        }
    }

}
