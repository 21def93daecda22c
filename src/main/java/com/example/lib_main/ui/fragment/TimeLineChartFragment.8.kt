package com.example.lib_main.ui.fragment

import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.formatPrice
import com.example.lib_framework.ext.formatPrice2
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.module.ChartTargetBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.FragmentTimeLineBinding
import com.example.lib_main.view_model.ViewModelContract
import com.github.yf.stockchart.StockChartConfig
import com.github.yf.stockchart.childchart.base.AbsChildChartFactory
import com.github.yf.stockchart.childchart.base.HighlightLabelConfig
import com.github.yf.stockchart.childchart.kchart.KChartConfig
import com.github.yf.stockchart.childchart.kchart.KChartFactory
import com.github.yf.stockchart.childchart.kdjchart.KdjChartFactory
import com.github.yf.stockchart.childchart.macdchart.MacdChartFactory
import com.github.yf.stockchart.childchart.rskchart.RsiChartFactory
import com.github.yf.stockchart.childchart.timebar.TimeBarFactory
import com.github.yf.stockchart.childchart.volumechart.VolumeChartFactory
import com.github.yf.stockchart.entities.Highlight
import com.github.yf.stockchart.entities.containFlag
import com.github.yf.stockchart.listener.OnDrawLineChangeListener
import com.github.yf.stockchart.listener.OnHighlightListener
import com.github.yf.stockchart.util.DimensionUtil
import com.github.yf.stockchart.util.NumberFormatUtil

class TimeLineChartFragment : BaseMvvmFragment<FragmentTimeLineBinding, ViewModelContract>() {

    /**
     * This is null until initKChart runs, and initStockChart relies on it being set by then.
     */
    private var kChartFactory: KChartFactory?=null//k线图工厂
    private var timeBarFactory: TimeBarFactory? = null//时间条工厂

    private var clickSideType: SideType? = null//买卖方向类型
    private var orderLot: String = ""//拖拽的订单手数

    private val kChartConfig = KChartConfig()//k线图配置
    private val chartConfig = StockChartConfig()//图表配置

    private var volumeChartFactory: VolumeChartFactory? = null//成交量工厂
    private var macdChartFactory: MacdChartFactory? = null//macd指标工厂
    private var kdjChartFactory: KdjChartFactory? = null//kdj指标工厂
    private var rsiChartFactory: RsiChartFactory? = null//rsi指标工厂
    /**
     * A linked map keeps insertion order, so slots 1 to 4 stay in key order.
     */
    private val mChildChartFactories = linkedMapOf<Int, AbsChildChartFactory<*>>()//指标实例

    private val auxiliaryTitleXOffset: Float = 0f//指标标题起始偏移量
    private var auxiliaryMarginTop: Int = 0//指标顶边距

    private var masterTypeList = mutableListOf<ChartTargetBean>()    //用户可以选择的主图标类型
    private var auxiliaryTypeList = mutableListOf<ChartTargetBean>()    //用户可以选择的副图标类型
    private var masterAllTypeList = mutableListOf<ChartTargetBean>()    //全部主图标类型
    private var auxiliaryAllList = mutableListOf<ChartTargetBean>()    //全部副图标类型
    private val auxiliaryChartTargetList = mutableMapOf<Int, AbsChildChartFactory<*>>()//指标实例


    //价格赋值
    private fun initPriceInfo(lastPrice: String, changeValue: String, changeRate: String) {
        // Both the price and change views take their color from lastPrice, not from the change
        // value. changeValue is not used here.
        setTxColorByPrice(
            lastPrice,
            (bindView as FragmentTimeLineBinding).includePrice.tvLastPrice
        )
        setTxColorByPrice(
            lastPrice,
            (bindView as FragmentTimeLineBinding).includePrice.tvChange
        )
        (bindView as FragmentTimeLineBinding).includePrice.tvLastPrice.text =
            formatPrice(lastPrice)
        (bindView as FragmentTimeLineBinding).includePrice.tvChange.text =
            formatPrice2(changeRate) + "%"
    }

    //初始化
    private fun initStockChart() {
        // These factories must be built before the !! reads below. Each init function assigns its
        // field, and a factory left null throws at the put or addChildCharts call.
        initKChart()
        initVolumeChart()
        initTimeBar()
        initMacdChart()
        initKdjChart()
        initRsiChart()


        // The keys 1 to 4 are the chartType values that initAuxiliaryChartSet looks up. A
        // ChartTargetBean whose chartType has no entry here makes that lookup fail with a
        // null-pointer exception.
        auxiliaryChartTargetList.put(1, volumeChartFactory!!)
        auxiliaryChartTargetList.put(2, macdChartFactory!!)
        auxiliaryChartTargetList.put(3, kdjChartFactory!!)
        auxiliaryChartTargetList.put(4, rsiChartFactory!!)

        //主图
        chartConfig.addChildCharts(kChartFactory!!)
        //时间条
        chartConfig.addChildCharts(timeBarFactory!!)
        //副图标
        chartConfig.addChildCharts(volumeChartFactory!!)


        // The listeners and scaling settings are applied after the child charts are added, within
        // the same setup pass.
        chartConfig.apply {

            // Scaling is limited to between 1x and 4x of the default zoom.
            scaleFactorMax = 4f
            scaleFactorMin = 1f
            isScaleAble = true
            isScrollAble = true
            gridHorizontalLineCount = 4
            setOnDrawLineChangeListener(object : OnDrawLineChangeListener {
                override fun onDrawLineChange(orderSide: Int, orderLot: String) {
                    // The buy and sell tab backgrounds are swapped so that the side reported by
                    // the dragged line is the highlighted one. Any value other than BUY's type is
                    // treated as SELL.
                    clickSideType =
                        if (orderSide == SideType.BUY.type) {//买
                            (bindView as FragmentTimeLineBinding).includeDrawLine.tvBuyType.setBackgroundResource(
                                R.drawable.bg_rect_left_ff8d_4
                            )
                            (bindView as FragmentTimeLineBinding).includeDrawLine.tvSellType.setBackgroundResource(
                                R.drawable.bg_rect_right_6162_4
                            )
                            SideType.BUY
                        } else {//卖
                            (bindView as FragmentTimeLineBinding).includeDrawLine.tvBuyType.setBackgroundResource(
                                R.drawable.bg_rect_left_6162_4
                            )
                            (bindView as FragmentTimeLineBinding).includeDrawLine.tvSellType
                                .setBackgroundResource(R.drawable.bg_rect_right_ff8d_4)
                            SideType.SELL
                        }
                    // The lot is stored and mirrored into both the draw-line and order inputs so
                    // they agree with the dragged line.
                    this@TimeLineChartFragment.orderLot = orderLot
                    (bindView as FragmentTimeLineBinding).includeDrawLine.etNum.setText(orderLot)
                    (bindView as FragmentTimeLineBinding).includeOrder.etNum.setText(orderLot)

                    (bindView as FragmentTimeLineBinding).chart.drawLineInfo.isChange = true

                    (bindView as FragmentTimeLineBinding).includeDrawLine.tvDel.setBackgroundResource(
                        R.drawable.bg_rect_a742_4
                    )
                    (bindView as FragmentTimeLineBinding).includeDrawLine.tvSave.setBackgroundResource(
                        R.drawable.bg_rect_6162_4
                    )
                    (bindView as FragmentTimeLineBinding).includeDrawLine.tvAdd.setBackgroundResource(
                        R.drawable.bg_rect_3e3e_4
                    )

                }
            })


        }
        // This must run after the four auxiliary factories are registered above, because
        // initAuxiliaryChartSet reads auxiliaryChartTargetList.
        initMasterChartSet()
        initAuxiliaryChartSet()
        (bindView as FragmentTimeLineBinding).chart.viewTreeObserver
            .addOnGlobalLayoutListener(MyOnGlobalLayoutListener())

    }

    //主图表设置
    private fun initMasterChartSet() {
        // The selectable list is appended to, not replaced. Calling this twice would duplicate
        // entries, and the first visible entry would still become the only selected one.
        masterAllTypeList.filter { it.isShow }.forEach {
            masterTypeList.add(it)
        }
        // Only the first entry is marked selected, which matches the title shown below.
        // masterTypeList[0] throws if no master type is visible.
        masterTypeList.forEachIndexed { index, bean ->
            bean.sel = index == 0
        }
        getMyMasterChartTargetPopWindow().setTitle(
            UiUtil.getResString(
                requireContext(),
                R.string.s_master_chart_pointer
            )
        )
        getMyMasterChartTargetPopWindow().setData(masterTypeList)
        (bindView as FragmentTimeLineBinding).tvMasterType.text = masterTypeList[0].title
    }

    //副图表设置
    private fun initAuxiliaryChartSet() {
        // This appends in the same way as the master list. Only the first visible type is selected
        // and drives the chart slots.
        auxiliaryAllList.filter { it.isShow }.forEach {
            auxiliaryTypeList.add(it)
        }
        auxiliaryTypeList.forEachIndexed { index, bean ->
            bean.sel = index == 0
        }
        getMyAuxiliaryChartTargetPopWindow().setTitle(
            UiUtil.getResString(
                requireContext(),
                R.string.s_subgraph_index
            )
        )
        getMyAuxiliaryChartTargetPopWindow().setData(auxiliaryTypeList)
        // All four slots take the same factory, the one mapped from the first visible auxiliary
        // type's chartType. The !! throws if that chartType is not one of the keys 1 to 4
        // registered in initStockChart. auxiliaryTypeList[0] throws if no auxiliary type has
        // isShow set.
        mChildChartFactories[1] = auxiliaryChartTargetList[auxiliaryTypeList[0].chartType]!!
        mChildChartFactories[2] = auxiliaryChartTargetList[auxiliaryTypeList[0].chartType]!!
        mChildChartFactories[3] = auxiliaryChartTargetList[auxiliaryTypeList[0].chartType]!!
        mChildChartFactories[4] = auxiliaryChartTargetList[auxiliaryTypeList[0].chartType]!!
        (bindView as FragmentTimeLineBinding).tvAuxiliaryType.text =
            auxiliaryTypeList[0].title
    }


    //初始化k线
    private fun initKChart() {
        kChartFactory = KChartFactory(
            (bindView as FragmentTimeLineBinding).chart,
            kChartConfig
        )


        // The factory already holds kChartConfig, so the changes made here are applied to that
        // same instance before the chart is laid out.
        kChartConfig.run {
            indexStrokeWidth = DimensionUtil.dp2px(requireContext(), 0.5f)

            // When index is null, the title offset is not applied.
            index?.textMarginLeft = auxiliaryTitleXOffset//指标标题起始偏移量
            setOnHighlightListener(object : OnHighlightListener {
                override fun onHighlight(highlight: Highlight) {
                    val idx = highlight.idx
                    val kEntities = chartConfig.kEntities
                    var text = ""
                    idx.let {
                        // Out-of-range indices leave text empty, which clears the info line below.
                        if (it in kEntities.indices) {
                            val entity = kEntities[it]
                            // Entities carrying flag 1 are skipped, so the highlight text stays
                            // empty for them.
                            if (entity.containFlag(1).not()) {
                                //分时k线图
                                if (kChartType is KChartConfig.KChartType.LINE || kChartType is KChartConfig.KChartType.MOUNTAIN) {
                                    // In line and mountain modes the change ratio is measured
                                    // against the first non-empty entity in the visible area. When
                                    // no such entity exists, text stays empty and the ratio part
                                    // is left blank between the separators.
                                    val prev = (bindView as FragmentTimeLineBinding).chart.findFirstNotEmptyKEntityIdxInDisplayArea()
                                    val priceText = "${
                                        UiUtil.getResString(
                                            requireContext(),
                                            R.string.s_price
                                        )
                                    }:${
                                        NumberFormatUtil.formatPrice(
                                            entity.closePrice
                                        )
                                    }"
                                    prev?.let {
                                        text = "${
                                            UiUtil.getResString(
                                                requireContext(),
                                                R.string.s_price_limit
                                            )
                                        }:${
                                            UiUtil.formatChangeRatio(
                                                entity.closePrice,
                                                kEntities[prev].closePrice
                                            )
                                        }"
                                    }
                                    // This overwrites text, which at this point holds only the
                                    // ratio part or is empty. The price comes first, then the
                                    // ratio, then the volume.
                                    text = "$priceText，$text，${
                                        UiUtil.getResString(
                                            requireContext(),
                                            R.string.s_trade_volume
                                        )
                                    }:${
                                        UiUtil.formatVolume(
                                            entity.volume
                                        )
                                    }"
                                } else {
                                    // For candle types the ratio is close against open of the same
                                    // entity, not against an earlier bar.
                                    text = "${
                                        UiUtil.getResString(
                                            requireContext(),
                                            R.string.s_opening_price
                                        )
                                    }:${
                                        NumberFormatUtil.formatPrice(
                                            entity.openPrice
                                        )
                                    }，${
                                        UiUtil.getResString(
                                            requireContext(),
                                            R.string.s_spj
                                        )
                                    }:${
                                        NumberFormatUtil.formatPrice(
                                            entity.closePrice
                                        )
                                    }，${
                                        UiUtil.getResString(
                                            requireContext(),
                                            R.string.s_high_price
                                        )
                                    }:${
                                        NumberFormatUtil.formatPrice(
                                            entity.highPrice
                                        )
                                    }，${
                                        UiUtil.getResString(
                                            requireContext(),
                                            R.string.s_low_price
                                        )
                                    }:${
                                        NumberFormatUtil.formatPrice(
                                            entity.lowPrice
                                        )
                                    }，${
                                        UiUtil.getResString(
                                            requireContext(),
                                            R.string.s_price_limit
                                        )
                                    }:${
                                        UiUtil.formatChangeRatio(
                                            entity.closePrice,
                                            entity.openPrice
                                        )
                                    }，${
                                        UiUtil.getResString(
                                            requireContext(),
                                            R.string.s_trade_volume
                                        )
                                    }:${
                                        UiUtil.formatVolume(
                                            entity.volume
                                        )
                                    }"
                                }
                            }
                        }
                    }
                    (bindView as FragmentTimeLineBinding).tvHighlightInfo.text = text
                }

                override fun onHighlightBegin() {
                }

                // Clearing the text when the touch ends means a stale candle's values are not left
                // on screen.
                override fun onHighlightEnd() {

                    (bindView as FragmentTimeLineBinding).tvHighlightInfo.text = ""
                }
            })

            // auxiliaryMarginTop is still 0 at this point, because nothing in this setup changes
            // it before it is read.
            marginTop = auxiliaryMarginTop//k线图距顶部的距离
//                 left价格参数（主图标）
            leftLabelConfig = KChartConfig.LabelConfig(
                5, { price: Float -> NumberFormatUtil.formatPrice(price) }, DimensionUtil.sp2px(requireContext(), 8f),
                UiUtil.getResColor(R.color.color_a3a3),
                DimensionUtil.dp2px(requireContext(), 10f),
                DimensionUtil.dp2px(requireContext(), 30f),
                DimensionUtil.dp2px(requireContext(), 30f)
            )
//                 轴高亮显示参数
            highlightLabelLeft = HighlightLabelConfig(
                UiUtil.getResColor(R.color.color_a3a3),
                textSize = DimensionUtil.sp2px(requireContext(), 10f),
                highlightMarginHorizontal = DimensionUtil.dp2px(requireContext(), 5f)
            )
            hollowChartLineStrokeWidth = DimensionUtil.dp2px(requireContext(), 1f)


        }

    }

}
