/*
 * Drives one contract's stock chart: a main price chart, a time bar and one swappable lower
 * indicator chart (volume, MACD, KDJ or RSI), all registered on the single shared chartConfig, in
 * either a time-share mode or a candle period picked from a tab strip. initView builds the
 * factories, pop-up listeners and LiveData observers. initData reads the period list, indicator
 * choices and colour style from SpUtils storage, resets the view model and starts a fetch. The
 * observers then load the returned entities into chartConfig and call notifyChanged. setData must
 * run before initData, which reads the lateinit contractInfoBean, and chart heights are only set
 * once the chart view has been laid out.
 */
package com.example.lib_main.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.getDp2px
import com.example.lib_framework.ext.gone
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.ext.visible
import com.example.lib_framework.helper.ChartType
import com.example.lib_framework.manager.DrawLineOrderManager
import com.example.lib_framework.module.ChartTargetBean
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.adapter.TabAdapter
import com.example.lib_main.databinding.FragmentContractChartBinding
import com.example.lib_main.module.TabBean
import com.example.lib_main.view_model.ViewModelContract
import com.example.lib_main.weights.ChartSetPopWindow
import com.example.lib_main.weights.ChartTargetPopWindow
import com.example.lib_main.weights.MinPopWindows
import com.github.yf.stockchart.StockChartConfig
import com.github.yf.stockchart.childchart.base.AbsChildChartFactory
import com.github.yf.stockchart.childchart.base.HighlightLabelConfig
import com.github.yf.stockchart.childchart.kchart.KChartConfig
import com.github.yf.stockchart.childchart.kchart.KChartFactory
import com.github.yf.stockchart.childchart.kdjchart.KdjChartConfig
import com.github.yf.stockchart.childchart.kdjchart.KdjChartFactory
import com.github.yf.stockchart.childchart.macdchart.MacdChartConfig
import com.github.yf.stockchart.childchart.macdchart.MacdChartFactory
import com.github.yf.stockchart.childchart.rskchart.RsiChartConfig
import com.github.yf.stockchart.childchart.rskchart.RsiChartFactory
import com.github.yf.stockchart.childchart.timebar.TimeBarConfig
import com.github.yf.stockchart.childchart.timebar.TimeBarFactory
import com.github.yf.stockchart.childchart.volumechart.VolumeChartConfig
import com.github.yf.stockchart.childchart.volumechart.VolumeChartFactory
import com.github.yf.stockchart.entities.Highlight
import com.github.yf.stockchart.entities.IKEntity
import com.github.yf.stockchart.listener.OnHighlightListener
import com.github.yf.stockchart.listener.OnLoadMoreListener
import com.github.yf.stockchart.util.DimensionUtil
import com.github.yf.stockchart.util.NumberFormatUtil
import com.github.yf.stockchart.util.TargetUtil
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.XPopup
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * layoutRes is only handed back from getLayoutRes, so a caller can reuse this fragment's logic
 * with another layout holding the same binding ids.
 */
class ContractChartFragment(private val layoutRes: Int = R.layout.fragment_contract_chart) : BaseMvvmFragment<FragmentContractChartBinding, ViewModelContract>() {
    companion object {
        /**
         * The argument bundle stays empty; the contract arrives later through setData, not through
         * fragment arguments.
         */
        fun newInstance(): ContractChartFragment {
            val args = Bundle()
            val fragment = ContractChartFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set by initData, cutChartType or the more-periods pop-up, so reading it before initData has
     * run throws UninitializedPropertyAccessException.
     */
    private lateinit var mChartType: ChartType
    /**
     * This one config is shared by every child chart factory; entity loading, scroll and scale
     * flags, colours and the list of child charts all live on it.
     */
    private val chartConfig = StockChartConfig()
    /**
     * Only used to build kChartConfig; later style switches write kChartConfig.kChartType directly
     * and leave this field at LINE.
     */
    private var kChartType: KChartConfig.KChartType = KChartConfig.KChartType.LINE()
    /**
     * Applied as textMarginLeft to the main index and to each indicator index, moving their title
     * text 70dp to the right.
     */
    private val auxiliaryTitleXOffset: Float = getDp2px(70F)
    private val kChartConfig = KChartConfig(kChartType = kChartType)
    private val volumeChartConfig = VolumeChartConfig()
    private val timeBarConfig = TimeBarConfig()
    /**
     * Lazy because construction needs requireContext(), so the first access must happen while the
     * fragment is attached.
     */
    private val myMasterChartTargetPopWindow: ChartTargetPopWindow by lazy {
        ChartTargetPopWindow(
            requireContext()
        )
    }
    private val myAuxiliaryChartTargetPopWindow: ChartTargetPopWindow by lazy {
        ChartTargetPopWindow(
            requireContext()
        )
    }
    private val myMinPopWindows: MinPopWindows by lazy {
        MinPopWindows(
            requireContext()
        )
    }
    private val myChartSetPopWindow: ChartSetPopWindow by lazy {
        ChartSetPopWindow(
            requireContext()
        )
    }
    /**
     * Index 0 is the time-share tab and index n is period n-1 of chartPeriodCacheList; click
     * positions are used directly as indexes into this list.
     */
    private var tabList = ArrayList<TabBean>()
    private val tabAdapter: TabAdapter by lazy {
        TabAdapter()
    }
    /**
     * Filled from contractInfoBean.name in setData and used as the key for saved drawn lines; it
     * stays empty if initStockChart runs first.
     */
    private var contractId: String = ""

    // 主图
    private lateinit var kChartFactory: KChartFactory

    // 辅助图
    private lateinit var volumeChartFactory: VolumeChartFactory
    private val macdChartConfig = MacdChartConfig()
    private lateinit var macdChartFactory: MacdChartFactory
    private val kdjChartConfig = KdjChartConfig()
    private lateinit var kdjChartFactory: KdjChartFactory
    private val rsiChartConfig = RsiChartConfig()
    private lateinit var rsiChartFactory: RsiChartFactory
    private lateinit var timeBarFactory: TimeBarFactory

    // 图表指标类型缓存
    private val mChildChartFactories = mutableMapOf<Int, AbsChildChartFactory<*>>()
    /**
     * Maps indicator chartType ids 1 to 4 to the VOL, MACD, KDJ and RSI factories; lookups with
     * any other id hit a !! and throw.
     */
    private val auxiliaryChartTargetList = mutableMapOf<Int, AbsChildChartFactory<*>>()

    // 辅助图高度
    private var auxiliaryHeight = 0
    /**
     * Gap between the time bar and the indicator chart; it is taken off the usable height and
     * added back into the indicator button's top margin.
     */
    private var auxiliaryMarginTop: Int = getDp2px(7F).toInt()
    private lateinit var contractInfoBean: ContractInfoBean

    // 主图单位间距
    private var kLineAddHeight: Int = getDp2px(60F).toInt()

    // 涨跌风格
    private var risesAndFallsMode: String =
        SpUtils.getString("risesAndFallsModel", "red_rises_and_green_falls")
    /**
     * When false, time bar labels get text size 0, which hides the x-axis time text without
     * removing the bar.
     */
    private var showChartXTime: Boolean = SpUtils.getBoolean("showChartXTime", true)

    // 图表周期bean
    private var chartPeriodCacheList: List<ChartType> = mutableListOf()

    // 副图当前Tab index
    private var auxiliaryTypeIndex = 1

    // 副图展示数量
    private var auxiliaryNum = 1

    /**
     * Holds the shown subset of masterAllTypeList in stored order; its first entry is the one
     * preselected in the pop-up and shown on the button.
     */
    private var masterTypeList = mutableListOf<ChartTargetBean>()
    private var auxiliaryTypeList = mutableListOf<ChartTargetBean>()
    /**
     * Decoded from the "masterChartTargetList" key; a missing key or an empty stored list falls
     * back to four defaults with only MA shown.
     */
    private var masterAllTypeList =
        SpUtils.mkv.decodeString("masterChartTargetList")?.let {
            SpUtils.gson.fromJson<List<ChartTargetBean>>(it, object : TypeToken<List<ChartTargetBean>>() {}.type)!!
        }.orEmpty().ifEmpty {
            mutableListOf(
                ChartTargetBean("MA", 1, true),
                ChartTargetBean("EMA", 2, false),
                ChartTargetBean("BOLL", 3, false),
                ChartTargetBean("CLEAR", 4, false),
            )
        }
    /**
     * Same storage pattern under "auxiliaryChartTargetList"; the fallback shows only VOL, and the
     * ids 1 to 4 line up with auxiliaryChartTargetList.
     */
    private var auxiliaryAllList =
        SpUtils.mkv.decodeString("auxiliaryChartTargetList")?.let {
            SpUtils.gson.fromJson<List<ChartTargetBean>>(it, object : TypeToken<List<ChartTargetBean>>() {}.type)!!
        }.orEmpty().ifEmpty {
            mutableListOf(
                ChartTargetBean("VOL", 1, true),
                ChartTargetBean("MACD", 2, false),
                ChartTargetBean("KDJ", 3, false),
                ChartTargetBean("RSI", 4, false)
            )
        }


    /**
     * Sizes the charts from the real view height. Example: height 800 px, kLineAddHeight 180, time
     * bar 60, margin 21 leaves 539, halved with HALF_UP to 270; the main chart gets 270 + 180 =
     * 450 and each indicator config gets 270.
     */
    inner class MyOnGlobalLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            bindView.let {
                // Removed first so this runs once; otherwise every later layout pass would
                // recompute heights and call setConfig again.
                it.klineChart.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val chartHeight = it.klineChart.height - kLineAddHeight - timeBarConfig.height - auxiliaryMarginTop
                val heightDecimal = BigDecimal(chartHeight)
                // HALF_UP with scale 0 rounds odd totals up, so 539 / 2 = 269.5 becomes 270 rather
                // than 269.
                auxiliaryHeight = heightDecimal.divide(BigDecimal(2), 0, RoundingMode.HALF_UP).toInt()
                kChartConfig.height = auxiliaryHeight + kLineAddHeight
                volumeChartConfig.height = auxiliaryHeight
                macdChartConfig.height = auxiliaryHeight
                kdjChartConfig.height = auxiliaryHeight
                rsiChartConfig.height = auxiliaryHeight
                // setConfig is needed here because the heights changed after the configs were
                // first handed to the view.
                it.klineChart.setConfig(chartConfig)
                // Keeps the indicator type button lined up with the top of the indicator area,
                // using the same height just computed.
                setAuxiliaryBtnLocation(auxiliaryHeight)
            }
        }
    }

    /**
     * Returns whatever layout id the constructor received.
     */
    override fun getLayoutRes(): Int = layoutRes

    /**
     * Order matters: pop-up listeners and observers are wired before initStockChart creates the
     * factories, and setChartTargetPopWindowData (run from initData) relies on kChartFactory,
     * timeBarFactory and the indicator factories made here.
     */
    override fun initView() {
        super.initView()
        bindView.let { binding ->
            binding.ivSet.onClick {
                showChartSetPopWindow()
            }
            initChartTab()
            initChartTargetPopWindow()
            initLiveData()
            initStockChart()
        }
    }

    /**
     * Runs the full load for the current tab: re-reads periods and display settings, restores the
     * tab index if it still fits, sets the view model's period and contract, clears entities and
     * fetches. Because everything is re-read from storage, changes made on the settings screens
     * show up here.
     */
    override fun initData() {
        bindView.let {binding ->
            chartPeriodCacheList =
                SpUtils.mkv.decodeString("chartPeriodList")?.let {
                    SpUtils.gson.fromJson<List<ChartType>>(it, object : TypeToken<List<ChartType>>() {}.type)!!
                }.orEmpty().ifEmpty {
                    mutableListOf(
                        ChartType.D1,
                        ChartType.M1,
                        ChartType.M5,
                        ChartType.M15,
                        ChartType.M30,
                        ChartType.H1,
                        ChartType.H2,
                        ChartType.H4,
                        ChartType.W1,
                        ChartType.MN1,
                        ChartType.S15,
                        ChartType.M3,
                        ChartType.M10
                    )
                }
            // Only six period tabs fit next to the time-share tab, so the arrow appears when there
            // are more than six periods.
            if (chartPeriodCacheList.size > 6) {
                binding.ivTabArrow.visible()
            } else {
                binding.ivTabArrow.gone()
            }
            // currentTabIndex counts the time-share tab, so period tab n reads element n-1. With 5
            // periods and index 6 the index resets to 0; index 5 still maps to element 4, the last
            // one.
            if (chartPeriodCacheList.size < currentTabIndex) {
                currentTabIndex = 0
            }
            // With the default list and currentTabIndex 3 this picks chartPeriodCacheList[2],
            // which is M5.
            mChartType =
                if (currentTabIndex == 0) {
                    ChartType.M1
                } else {
                    chartPeriodCacheList[currentTabIndex - 1]
                }
            // Relies on currentTabIndex already being final, since tab 0 always forces the DayTime
            // bar regardless of the type passed.
            initTimeBarTypeByChartType(mChartType)
            // The view model is reset and given the period before any fetch, so paging state from
            // a previous period is not reused.
            viewModel.resetState()
            viewModel.setChartType(mChartType)
            // The first argument joins instrumentNo and exchangeNo with no separator; contractNo
            // is passed on its own.
            viewModel.setContractInfo(
                contractInfoBean.instrumentNo + contractInfoBean.exchangeNo,
                contractInfoBean.contractNo,
                mChartType
            )
            // Time-share mode: scrolling and zooming are off, the main chart draws a line, and a
            // one-shot M1 fetch is answered through oneTimeLiveData.
            if (currentTabIndex == 0) {
                chartConfig.scrollAble = false
                chartConfig.scaleAble = false
                chartConfig.removeAllKEntity()
                kChartConfig.kChartType = KChartConfig.KChartType.LINE()
                viewModel.getOneTimeChartData(
                    contractInfoBean.instrumentNo + contractInfoBean.exchangeNo,
                    contractInfoBean.contractNo,
                    ChartType.M1.type
                )
            } else {
                // Candle mode uses hollow candles and the paged fetch; the empty callback means no
                // loading dialog is shown for this first request.
                chartConfig.scrollAble = true
                chartConfig.scaleAble = true
                chartConfig.removeAllKEntity()
                kChartConfig.kChartType = KChartConfig.KChartType.HOLLOW()
                viewModel.getChartData { }
            }
            showChartXTime = SpUtils.getBoolean("showChartXTime", true)
            // Re-applied on each initData so toggling the x-axis time setting takes effect on
            // return to this screen.
            timeBarConfig.labelTextSize = if (showChartXTime) getDp2px(11F) else 0F
            risesAndFallsMode = SpUtils.getString("risesAndFallsModel", "red_rises_and_green_falls")
            // Only the exact default string keeps the up colour for rises; any other stored value
            // swaps the two colours.
            if (risesAndFallsMode == "red_rises_and_green_falls") {
                chartConfig.riseColor = UiUtil.getResColor(R.color.kline_up_color)
                chartConfig.downColor = UiUtil.getResColor(R.color.kline_down_color)
            } else {
                chartConfig.riseColor = UiUtil.getResColor(R.color.kline_down_color)
                chartConfig.downColor = UiUtil.getResColor(R.color.kline_up_color)
            }

            // Called last so the tab strip reflects the index and period list settled above.
            setChartTargetPopWindowData()
        }
    }

    /**
     * Persists the in-memory indicator lists so the settings screens and the next initData read
     * the latest choices.
     */
    override fun onPause() {
        super.onPause()
        SpUtils.mkv.encode("masterChartTargetList", SpUtils.gson.toJson(masterAllTypeList))
        SpUtils.mkv.encode("auxiliaryChartTargetList", SpUtils.gson.toJson(auxiliaryAllList))
    }

    /**
     * Rebuilds the tab strip, then re-reads both indicator lists from storage and rebuilds the
     * main index or the indicator chart only when the shown subset differs from what is in memory.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun setChartTargetPopWindowData() {
        bindView.let {binding ->
            tabList = ArrayList()
            tabList.add(
                TabBean(
                    UiUtil.getResString(requireContext(), R.string.s_time_share),
                    currentTabIndex == 0
                )
            )
            // With more than six periods only the first six become tabs, giving seven tabs in all,
            // which matches the seven grid columns; the rest are reached through the more-periods
            // pop-up.
            if (chartPeriodCacheList.size > 6) {
                chartPeriodCacheList.forEachIndexed { index, sort ->
                    if (index < 6) {
                        tabList.add(
                            TabBean(
                                UiUtil.getChartType(requireContext(), sort.type),
                                index == currentTabIndex - 1
                            )
                        )
                    }
                }
            } else {
                chartPeriodCacheList.forEachIndexed { index, sort ->
                    tabList.add(
                        TabBean(
                            UiUtil.getChartType(requireContext(), sort.type),
                            index == currentTabIndex - 1
                        )
                    )
                }
            }
            // The tab adapter gets a fresh list object; click handling later mutates this same
            // tabList.
            tabAdapter.setList(tabList)
            binding.tab.adapter = tabAdapter
            // Seven fixed columns keep every tab on one row: one time-share tab plus at most six
            // period tabs.
            binding.tab.layoutManager = GridLayoutManager(requireContext(), 7)
            (binding.tab.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            binding.tab.setHasFixedSize(true)

            // Read again from storage, not from masterAllTypeList, so edits saved by the indicator
            // settings screens are picked up.
            val chartTargetCacheList =
                SpUtils.mkv.decodeString("masterChartTargetList")?.let {
                    SpUtils.gson.fromJson<List<ChartTargetBean>>(it, object : TypeToken<List<ChartTargetBean>>() {}.type)!!
                }.orEmpty().ifEmpty {
                    mutableListOf(
                        ChartTargetBean("MA", 1, true),
                        ChartTargetBean("EMA", 2, false),
                        ChartTargetBean("BOLL", 3, false),
                        ChartTargetBean("CLEAR", 4, false),
                    )
                }
            val auxiliaryTargetCacheList =
                SpUtils.mkv.decodeString("auxiliaryChartTargetList")?.let {
                    SpUtils.gson.fromJson<List<ChartTargetBean>>(it, object : TypeToken<List<ChartTargetBean>>() {}.type)!!
                }.orEmpty().ifEmpty {
                    mutableListOf(
                        ChartTargetBean("VOL", 1, true),
                        ChartTargetBean("MACD", 2, false),
                        ChartTargetBean("KDJ", 3, false),
                        ChartTargetBean("RSI", 4, false)
                    )
                }
            // Only beans with isShow set take part in the comparison and in the rebuilt pop-up
            // lists.
            val masterIsShowList = mutableListOf<ChartTargetBean>()
            val auxiliaryIsShowList = mutableListOf<ChartTargetBean>()
            chartTargetCacheList.forEach {
                if (it.isShow) {
                    masterIsShowList.add(it)
                }
            }
            auxiliaryTargetCacheList.forEach {
                if (it.isShow) {
                    auxiliaryIsShowList.add(it)
                }
            }
            // masterTypeList is cleared first because initMasterChartSet appends to it; without
            // the clear, entries would be duplicated.
            if (masterIsShowList != masterTypeList) {
                masterTypeList.clear()
                masterAllTypeList = chartTargetCacheList
                initMasterChartSet()
                // Requires at least one shown master indicator, otherwise masterTypeList[0]
                // throws; the new index object needs the title offset set again.
                kChartConfig.index = TargetUtil.getMasterChartTarget(masterTypeList[0].chartType)
                kChartConfig.index?.textMarginLeft = auxiliaryTitleXOffset
                binding.klineChart.notifyChanged()
            }
            // The indicator chart is rebuilt only when the shown set changed, so an unchanged set
            // keeps the user's current pick from the pop-up.
            if (auxiliaryIsShowList != auxiliaryTypeList) {
                auxiliaryTypeList.clear()
                auxiliaryAllList = auxiliaryTargetCacheList
                initAuxiliaryChartSet()
                // Drops every indicator chart before re-adding; initAuxiliaryChartSet has just put
                // the first shown factory into all four slots.
                clearAuxiliaryChart()
                // Only keys below auxiliaryNum + 1 are added; with auxiliaryNum at 1 that is key 1
                // alone, so exactly one indicator chart is shown.
                mChildChartFactories.forEach { (key, value) ->
                    if (key < auxiliaryNum + 1) {
                        chartConfig.addChildCharts(value)
                    }
                }
                binding.klineChart.notifyChanged()
            }
        }

    }

    /**
     * Sets colours on chartConfig and kChartConfig without calling notifyChanged, so the chart
     * picks them up on its next redraw.
     */
    override fun initNightModeUI() {
        bindView.let { binding ->
            binding.rlTab.setBackgroundResource(R.color.color_2828)
            binding.ivTabArrow.setImageResource(R.mipmap.icon_arrow_right_down_6767)
            chartConfig.backgroundColor = UiUtil.getResColor(R.color.color_020)
            kChartConfig.lineChartColor = UiUtil.getResColor(R.color.white)
            binding.rlMasterType.setBackgroundResource(R.drawable.bg_rect_4747_2)
            binding.rlAuxiliaryType.setBackgroundResource(R.drawable.bg_rect_4747_2)
            binding.ivMasterType.setImageResource(R.mipmap.triangle_down)
            binding.ivAuxiliaryType.setImageResource(R.mipmap.triangle_down)
            binding.tvMasterType.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
            binding.tvAuxiliaryType.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
            binding.llTimeHighlightInfo.setBackgroundResource(R.color.color_2828)
            binding.tvTimeHighlightChange.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
            binding.tvTimeHighlightPrice.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
            binding.tvTimeHighlightVolume.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
            binding.llKHighlightInfo.setBackgroundResource(R.color.color_2828)
            binding.tvKHighlightHigh.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
            binding.tvKHighlightLow.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
            binding.tvKHighlightOpen.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
            binding.tvKHighlightClose.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
            binding.tvKHighlightChange.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
            binding.tvKHighlightVolume.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        }
    }

    /**
     * Same views and config fields as the night setup, with light colours and the white triangle
     * icons.
     */
    override fun initWhiteModeUI() {
        bindView.let { binding ->
            binding.rlTab.setBackgroundResource(R.color.color_f7f7)
            binding.ivTabArrow.setImageResource(R.mipmap.icon_arrow_right_down_6767)
            chartConfig.backgroundColor = UiUtil.getResColor(R.color.white)
            kChartConfig.lineChartColor = UiUtil.getResColor(R.color.color_1a1a)
            binding.rlMasterType.setBackgroundResource(R.drawable.bg_rect_f2f2_2)
            binding.rlAuxiliaryType.setBackgroundResource(R.drawable.bg_rect_f2f2_2)
            binding.ivMasterType.setImageResource(R.mipmap.triangle_down_white)
            binding.ivAuxiliaryType.setImageResource(R.mipmap.triangle_down_white)
            binding.tvMasterType.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
            binding.tvAuxiliaryType.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
            binding.llTimeHighlightInfo.setBackgroundResource(R.color.color_f2f2)
            binding.tvTimeHighlightChange.setTextColor(UiUtil.getResColor(R.color.color_2828))
            binding.tvTimeHighlightPrice.setTextColor(UiUtil.getResColor(R.color.color_2828))
            binding.tvTimeHighlightVolume.setTextColor(UiUtil.getResColor(R.color.color_2828))
            binding.llKHighlightInfo.setBackgroundResource(R.color.color_f2f2)
            binding.tvKHighlightHigh.setTextColor(UiUtil.getResColor(R.color.color_2828))
            binding.tvKHighlightLow.setTextColor(UiUtil.getResColor(R.color.color_2828))
            binding.tvKHighlightOpen.setTextColor(UiUtil.getResColor(R.color.color_2828))
            binding.tvKHighlightClose.setTextColor(UiUtil.getResColor(R.color.color_2828))
            binding.tvKHighlightChange.setTextColor(UiUtil.getResColor(R.color.color_2828))
            binding.tvKHighlightVolume.setTextColor(UiUtil.getResColor(R.color.color_2828))
        }
    }

    /**
     * Both observers are bound to the fragment as lifecycle owner and make the type buttons
     * visible only once data has arrived.
     */
    private fun initLiveData() {
        bindView.let { binding ->
            viewModel.oneTimeLiveData.observe(this) {
                // The loading dialog is dismissed even when the result is null, so a failed
                // time-share load does not leave it showing.
                dismissLoading()
                if (it != null) {
                    binding.rlMasterType.visible()
                    binding.rlAuxiliaryType.visible()
                    chartConfig.setKEntities(it)
                    binding.klineChart.notifyChanged()
                }
            }
            viewModel.chartLiveData.observe(this) {
                if (it != null) {
                    binding.rlMasterType.visible()
                    binding.rlAuxiliaryType.visible()
                    // The add flag decides between putting older entries on the left of the
                    // current data and replacing the whole data set.
                    if (it.add) {
                        // chart must be non-null whenever the wrapper is; a null chart here
                        // throws.
                        chartConfig.appendLeftKEntities(it.chart!!)
                        binding.klineChart.notifyChanged()
                    } else {
                        chartConfig.setKEntities(it.chart!!)
                        binding.klineChart.notifyChanged()
                    }
                }
            }
        }
    }

    /**
     * Must be called before initData, which reads contractInfoBean, and before initStockChart if
     * saved drawn lines for this contract are to load.
     */
    fun setData(contractInfoBean: ContractInfoBean) {
        this.contractInfoBean = contractInfoBean
        contractId = contractInfoBean.name
    }

    /**
     * 0 means the time-share tab; any other value n selects chartPeriodCacheList[n - 1].
     */
    private var currentTabIndex = 0
    private fun initChartTab() {
        // Marks only the clicked tab selected, pushes the list back to the adapter, then switches
        // the chart.
        tabAdapter.setOnItemClickListener { _, _, position ->
            tabList.forEachIndexed { index, bean ->
                bean.sel = index == position
            }
            tabAdapter.setList(tabList)
            cutChartType(position)

        }
    }

    /**
     * currentTabIndex is updated first because initTimeBarTypeByChartType checks it to decide
     * whether the DayTime bar is forced.
     */
    private fun cutChartType(position: Int) {
        currentTabIndex = position
        when (position) {
            0 -> {
                // 分时图 默认为分时图
                chartConfig.scrollAble = false
                chartConfig.scaleAble = false
                chartConfig.removeAllKEntity()
                mChartType = ChartType.M1
                kChartConfig.kChartType = KChartConfig.KChartType.LINE()
                // Matches what initTimeBarTypeByChartType would choose, since currentTabIndex is
                // already 0 here.
                timeBarConfig.type =
                    TimeBarConfig.Type.DayTime()
                viewModel.getOneTimeChartData(
                    contractInfoBean.instrumentNo + contractInfoBean.exchangeNo,
                    contractInfoBean.contractNo,
                    ChartType.M1.type
                )
            }

            // Tab 6 is the seventh tab, which only exists with six or more periods; with exactly
            // six it is the last period, with more it opens the more-periods pop-up.
            6 -> {
                // 周期正好6个时直接切换到第六个周期，否则弹出更多周期选择
                if (chartPeriodCacheList.size == 6) {
                    chartConfig.scrollAble = true
                    chartConfig.scaleAble = true
                    chartConfig.removeAllKEntity()
                    kChartConfig.kChartType = KChartConfig.KChartType.HOLLOW()
                    mChartType = this.chartPeriodCacheList[position - 1]
                    initTimeBarTypeByChartType(this.mChartType)
                    viewModel.resetState()
                    viewModel.setChartType(mChartType)
                    // The callback receives a loading flag: true shows the loading dialog, false
                    // or null dismisses it.
                    viewModel.getChartData {
                        if (it == true) {
                            showLoading()
                        } else {
                            dismissLoading()
                        }
                    }
                } else {
                    showMinPopWindows()
                }
            }

            else -> {
                chartConfig.scrollAble = true
                chartConfig.scaleAble = true
                chartConfig.removeAllKEntity()
                kChartConfig.kChartType = KChartConfig.KChartType.HOLLOW()
                mChartType = this.chartPeriodCacheList[position - 1]
                initTimeBarTypeByChartType(this.mChartType)
                viewModel.resetState()
                viewModel.setChartType(mChartType)
                viewModel.getChartData {
                    if (it == true) {
                        showLoading()
                    } else {
                        dismissLoading()
                    }
                }
            }
        }
    }

    /**
     * Wires every pop-up once: the more-periods list, the settings menu, the draw-line toggle and
     * the two indicator pickers.
     */
    @SuppressLint("SetTextI18n")
    private fun initChartTargetPopWindow() {
        bindView.let { binding ->
            myMinPopWindows.setMaxNum(4)
            myMinPopWindows.setClickListener(object : MinPopWindows.OnClickListener {
                // A pick relabels and selects tab 6 with the chosen period; currentTabIndex
                // already equals 6 from cutChartType, so the time bar follows the chosen period.
                override fun click(chartType: ChartType) {
                    tabList.forEachIndexed { index, bean ->
                        if (index == 6) {
                            bean.sel = true
                            bean.title = UiUtil.getChartType(requireContext(), chartType.type)
                        } else {
                            bean.sel = false
                        }
                    }
                    tabAdapter.setList(tabList)
                    mChartType = chartType
                    kChartConfig.kChartType = KChartConfig.KChartType.HOLLOW()
                    initTimeBarTypeByChartType(chartType)
                    chartConfig.scrollAble = true
                    chartConfig.scaleAble = true
                    chartConfig.removeAllKEntity()
                    viewModel.resetState()
                    viewModel.setChartType(chartType)
                    viewModel.getChartData {
                        if (it == true) {
                            showLoading()
                        } else {
                            dismissLoading()
                        }
                    }
                }
            })
            // Only positions 1, 3 and 4 are handled here, opening the period, master indicator and
            // indicator settings screens; other positions do nothing in this listener.
            myChartSetPopWindow.setOnClickListener { position ->
                when (position) {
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
            // Toggles drawn-line display on the main chart and redraws straight away.
            myChartSetPopWindow.setOnDrawLineClickListener { isShow ->
                kChartConfig.showDrawLine = isShow
                binding.klineChart.notifyChanged()
            }
            binding.rlMasterType.onClick {
                showMasterChartTargetPopWindow()
            }
            binding.rlAuxiliaryType.onClick {
                showAuxiliaryChartTargetPopWindow()
            }
            myMasterChartTargetPopWindow.setClickListener(object :
                ChartTargetPopWindow.OnClickListener {
                // A new index object replaces the old one, so the title offset has to be applied
                // again before redrawing.
                override fun click(name: String, chartType: Int) {
                    bindView.let { binding ->
                        binding.tvMasterType.text = name
                        kChartConfig.index = TargetUtil.getMasterChartTarget(chartType)
                        kChartConfig.index?.textMarginLeft = auxiliaryTitleXOffset
                        binding.klineChart.notifyChanged()
                        myMasterChartTargetPopWindow.dismiss()
                    }

                }
            })
            myAuxiliaryChartTargetPopWindow.setClickListener(object :
                ChartTargetPopWindow.OnClickListener {
                // chartType must be one of the ids 1 to 4 registered in initStockChart, otherwise
                // the !! lookup throws.
                override fun click(name: String, chartType: Int) {
                    bindView.let { binding ->
                        binding.tvAuxiliaryType.text = name
                        val factory = auxiliaryChartTargetList[chartType]!!
                        resetAuxiliaryChart(factory)
                        binding.klineChart.notifyChanged()
                        myAuxiliaryChartTargetPopWindow.dismiss()
                    }
                }
            })
        }
    }

    /**
     * Puts the chosen factory into slot auxiliaryTypeIndex (1), then rebuilds the indicator charts
     * from the slot map so only slots below auxiliaryNum + 1 show.
     */
    private fun resetAuxiliaryChart(chartFactory: AbsChildChartFactory<*>) {
        mChildChartFactories[auxiliaryTypeIndex] = chartFactory
        clearAuxiliaryChart()
        mChildChartFactories.forEach{
            if (it.key < auxiliaryNum + 1) {
                chartConfig.addChildCharts(it.value)
            }
        }
    }

    /**
     * Removes through the iterator to avoid a ConcurrentModificationException; only the main chart
     * and the time bar survive, compared with != against the two stored factories.
     */
    private fun clearAuxiliaryChart() {
        val iterator = chartConfig.childChartFactories.iterator()
        while (iterator.hasNext()) {
            val factory = iterator.next()
            if (factory != kChartFactory && factory != timeBarFactory) {
                iterator.remove()
            }
        }
    }

    /**
     * Creates all factories before registering any. The initial child order is main chart, time
     * bar, volume, and the start state is non-scrollable time-share mode with zoom limited to
     * between 1x and 4x.
     */
    private fun initStockChart() {
        bindView.let { binding ->
            initKChart()
            initVolumeChart()
            initTimeBar()
            initMacdChart()
            initKdjChart()
            initRsiChart()
            auxiliaryChartTargetList[1] = volumeChartFactory
            auxiliaryChartTargetList[2] = macdChartFactory
            auxiliaryChartTargetList[3] = kdjChartFactory
            auxiliaryChartTargetList[4] = rsiChartFactory

            chartConfig.addChildCharts(kChartFactory)
            chartConfig.addChildCharts(timeBarFactory)
            chartConfig.addChildCharts(volumeChartFactory)
            chartConfig.scaleFactorMax = 4f
            chartConfig.scaleFactorMin = 1f
            chartConfig.scrollAble = false
            chartConfig.scaleAble = false
            chartConfig.gridHorizontalLineCount = 4

            // Reaching the left edge asks the view model for more data with an empty callback;
            // reaching the right edge does nothing.
            chartConfig.onLoadMoreListener =
                object : OnLoadMoreListener {
                    override fun onLeftLoadMore() {
                        viewModel.getChartData { }
                    }

                    override fun onRightLoadMore() {
                    }
                }
            // Drawn lines are looked up by contractId, so this needs setData to have run first.
            val drawLineList = DrawLineOrderManager.getDrawLineListById(contractId)
            binding.klineChart.setDrawLineList(drawLineList)

            initMasterChartSet()
            initAuxiliaryChartSet()
            // Heights are applied later in MyOnGlobalLayoutListener, once the chart view has a
            // measured size.
            binding.klineChart.viewTreeObserver.addOnGlobalLayoutListener(MyOnGlobalLayoutListener())
        }
    }

    /**
     * 初始主图指标
     */
    private fun initMasterChartSet() {
        // Appends shown beans without clearing masterTypeList, so callers clear first; at least
        // one shown bean is needed for masterTypeList[0].
        bindView.let { binding ->
            masterAllTypeList.forEach {
                if (it.isShow) {
                    masterTypeList.add(it)
                }
            }
            masterTypeList.forEachIndexed { index, bean ->
                bean.sel = index == 0
            }
            myMasterChartTargetPopWindow.setData(masterTypeList)
            binding.tvMasterType.text = masterTypeList[0].title
        }
    }

    /**
     * 初始化副图指标
     */
    private fun initAuxiliaryChartSet() {
        // Appends shown beans to auxiliaryTypeList, which callers must clear first, then puts the
        // first shown indicator's factory into all four slots, so any slot shown starts on the
        // same indicator.
        bindView.let { binding ->
            auxiliaryAllList.forEach {
                if (it.isShow) {
                    auxiliaryTypeList.add(it)
                }
            }
            auxiliaryTypeList.forEachIndexed { index, bean ->
                bean.sel = index == 0
            }
            myAuxiliaryChartTargetPopWindow.setData(auxiliaryTypeList)
            // Requires the first shown bean's chartType to be a key from 1 to 4.
            val code = auxiliaryChartTargetList[auxiliaryTypeList[0].chartType]!!
            mChildChartFactories[1] = code
            mChildChartFactories[2] = code
            mChildChartFactories[3] = code
            mChildChartFactories[4] = code
            binding.tvAuxiliaryType.text = auxiliaryTypeList[0].title
        }
    }

    /**
     * Top margin = indicator height + time bar + gap + kLineAddHeight. With 270, 60, 21 and 180
     * that gives 531, which is the 450 main chart plus the time bar and the gap.
     */
    @SuppressLint("CheckResult")
    private fun setAuxiliaryBtnLocation(height: Int) {
        bindView.let { binding ->
            val timeBarHeight = timeBarConfig.height
            val params = binding.rlAuxiliaryType.layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = height + timeBarHeight + auxiliaryMarginTop + kLineAddHeight
            binding.rlAuxiliaryType.layoutParams = params
        }
    }

    /**
     * Anchored under viewTab with touch-through, so taps outside reach the views below instead of
     * being swallowed by a dimmed background.
     */
    private fun showMinPopWindows() {
        bindView.let { binding ->
            XPopup.Builder(context)
                .hasShadowBg(false)
                .isTouchThrough(true)
                .atView(binding.viewTab)
                .isCenterHorizontal(true)
                .asCustom(myMinPopWindows).show()
        }
    }

    /**
     * View mode with no shadow and no keyboard shift; the chosen item is handled by the listener
     * set in initChartTargetPopWindow.
     */
    private fun showMasterChartTargetPopWindow() {
        XPopup.Builder(context)
            .hasShadowBg(false)
            .moveUpToKeyboard(false)
            .isViewMode(true)
            .asCustom(myMasterChartTargetPopWindow)
            .show()
    }

    /**
     * Same pop-up settings as the main picker, showing the indicator list filled by
     * initAuxiliaryChartSet.
     */
    private fun showAuxiliaryChartTargetPopWindow() {
        XPopup.Builder(context)
            .hasShadowBg(false)
            .moveUpToKeyboard(false)
            .isViewMode(true)
            .asCustom(myAuxiliaryChartTargetPopWindow)
            .show()
    }

    /**
     * hideAuxiliaryNum is called before every showing, so the settings menu never shows that
     * option from this screen.
     */
    private fun showChartSetPopWindow() {
        bindView.let { binding ->
            myChartSetPopWindow.hideAuxiliaryNum()
            XPopup.Builder(context)
                .hasShadowBg(false)
                .isTouchThrough(true)
                .atView(binding.ivSet).hasShadowBg(false)
                .asCustom(myChartSetPopWindow)
                .show()
        }
    }

    /**
     * Sets up the main chart factory and its highlight readout; the 130dp height is only a start
     * value until the layout listener replaces it.
     */
    private fun initKChart() {
        bindView.let { binding ->
            kChartFactory = KChartFactory(binding.klineChart, kChartConfig)
            kChartConfig.indexStrokeWidth = DimensionUtil.dp2px(requireContext(), 0.5F)

            kChartConfig.index?.textMarginLeft = auxiliaryTitleXOffset

            kChartConfig.onHighlightListener =
                object : OnHighlightListener {
                    override fun onHighlightBegin() {
                    }

                    // The highlight index comes from the chart and is checked against kEntities,
                    // so out-of-range positions show nothing.
                    override fun onHighlight(highlight: Highlight) {
                        val idx: Int = highlight.idx
                        val entities: List<IKEntity> = chartConfig.kEntities
                        if (idx in entities.indices) {
                            val entity = entities[idx]
                            // Line and mountain styles show price, change and volume; every other
                            // style shows the full open, close, high, low panel.
                            if (kChartConfig.kChartType is KChartConfig.KChartType.LINE ||
                                kChartConfig.kChartType is KChartConfig.KChartType.MOUNTAIN
                            ) {
                                // Change in line mode is measured against the first non-empty
                                // entity in the visible area, so it shifts as the user scrolls.
                                val firstIdx =
                                    binding.klineChart
                                        .findFirstNotEmptyKEntityIdxInDisplayArea()
                                val price =
                                    UiUtil.getResString(
                                        requireContext(),
                                        R.string.s_price
                                    ) +
                                            ":${NumberFormatUtil.formatPrice(entity.closePrice)}"
                                // When no visible entity is found, the change text is empty rather
                                // than a computed ratio.
                                val rose =
                                    if (firstIdx != null) {
                                        UiUtil.getResString(
                                            requireContext(),
                                            R.string.s_price_limit
                                        ) +
                                                ":${UiUtil.formatChangeRatio(entity.closePrice, entities[firstIdx].closePrice)}"
                                    } else {
                                        ""
                                    }
                                val volume =
                                    UiUtil.getResString(
                                        requireContext(),
                                        R.string.s_trade_volume
                                    ) +
                                            ":${UiUtil.formatVolume(entity.volume)}"
                                binding.tvTimeHighlightPrice.text = price
                                binding.tvTimeHighlightChange.text = rose
                                binding.tvTimeHighlightVolume.text = volume
                                binding.llTimeHighlightInfo.visible()
                            } else {
                                // In candle styles the change is close against the same entity's
                                // open, independent of the visible area.
                                val openPrice =
                                    UiUtil.getResString(
                                        requireContext(),
                                        R.string.s_opening_price
                                    ) +
                                            ":${NumberFormatUtil.formatPrice(entity.openPrice)}"
                                val closePrice =
                                    UiUtil.getResString(
                                        requireContext(),
                                        R.string.s_spj
                                    ) +
                                            ":${NumberFormatUtil.formatPrice(entity.closePrice)}"
                                val highPrice =
                                    UiUtil.getResString(
                                        requireContext(),
                                        R.string.s_high_price
                                    ) +
                                            ":${NumberFormatUtil.formatPrice(entity.highPrice)}"
                                val lowPrice =
                                    UiUtil.getResString(
                                        requireContext(),
                                        R.string.s_low_price
                                    ) +
                                            ":${NumberFormatUtil.formatPrice(entity.lowPrice)}"
                                val changePercent =
                                    UiUtil.getResString(
                                        requireContext(),
                                        R.string.s_price_limit
                                    ) +
                                            ":${UiUtil.formatChangeRatio(entity.closePrice, entity.openPrice)}"
                                val volume =
                                    UiUtil.getResString(
                                        requireContext(),
                                        R.string.s_trade_volume
                                    ) +
                                            ":${UiUtil.formatVolume(entity.volume)}"
                                binding.tvKHighlightOpen.text = openPrice
                                binding.tvKHighlightClose.text = closePrice
                                binding.tvKHighlightHigh.text = highPrice
                                binding.tvKHighlightLow.text = lowPrice
                                binding.tvKHighlightVolume.text = volume
                                binding.tvKHighlightChange.text = changePercent
                                binding.llKHighlightInfo.visible()
                            }
                        }
                    }

                    // Hides both panels because either one may have been shown, depending on the
                    // chart style.
                    override fun onHighlightEnd() {
                        binding.llKHighlightInfo.gone()
                        binding.llTimeHighlightInfo.gone()
                    }
                }

            kChartConfig.height = DimensionUtil.dp2px(requireContext(), 130F)
            kChartConfig.marginTop = DimensionUtil.dp2px(requireContext(), 5F)

            // Left axis labels use formatPrice with fixed sp and dp sizes; the meaning of each
            // positional argument is set by KChartConfig.LabelConfig.
            kChartConfig.leftLabelConfig =
                KChartConfig.LabelConfig(
                    5,
                    { value -> NumberFormatUtil.formatPrice(value) },
                    DimensionUtil.sp2px(requireContext(), 8F),
                    UiUtil.getResColor(R.color.color_a3a3),
                    DimensionUtil.dp2px(requireContext(), 10F),
                    DimensionUtil.dp2px(requireContext(), 30F),
                    DimensionUtil.dp2px(requireContext(), 30F)
                )
            kChartConfig.highlightLabelLeft =
                HighlightLabelConfig(
                    UiUtil.getResColor(R.color.color_a3a3),
                    textSize = DimensionUtil.sp2px(requireContext(), 10F),
                    textMarginLeft = DimensionUtil.dp2px(requireContext(), 5F)
                )

            // Line width for the hollow candle outlines.
            kChartConfig.hollowChartLineStrokeWidth = DimensionUtil.dp2px(requireContext(), 1F)
        }
    }

    /**
     * The volume chart labels its highlighted y value with formatVolume, not formatPrice.
     */
    private fun initVolumeChart() {
        bindView.let { binding ->
            volumeChartFactory = VolumeChartFactory(binding.klineChart, volumeChartConfig)
            volumeChartConfig.marginTop = DimensionUtil.dp2px(requireContext(), 5F)
            volumeChartConfig.highlightLabelLeft =
                HighlightLabelConfig(
                    UiUtil.getResColor(R.color.color_a3a3),
                    textSize = DimensionUtil.sp2px(requireContext(), 10F),
                    textMarginLeft = DimensionUtil.dp2px(requireContext(), 5F),
                    yLabelFormatter = { value -> UiUtil.formatVolume(value) }
                )
            volumeChartConfig.hollowChartLineStrokeWidth =
                DimensionUtil.dp2px(requireContext(), 1F)
        }
    }

    /**
     * Label text size follows showChartXTime as read at construction; initData sets it again from
     * storage each time it runs.
     */
    private fun initTimeBar() {
        bindView.let { binding ->
            timeBarFactory = TimeBarFactory(binding.klineChart, timeBarConfig)
            timeBarConfig.highlightLabelBgColor = UiUtil.getResColor(R.color.color_a3a3)
            timeBarConfig.labelTextColor = UiUtil.getResColor(R.color.color_e51d)
            timeBarConfig.labelTextSize = if (showChartXTime) getDp2px(11F) else 0F
        }
    }

    /**
     * The time-share tab always uses DayTime regardless of chartType; candle periods choose the
     * bar format by their unit.
     */
    private fun initTimeBarTypeByChartType(chartType: ChartType) {
        if (currentTabIndex == 0) {
            timeBarConfig.type =
                TimeBarConfig.Type.DayTime()
            return
        }
        when (chartType) {
            // All minute periods from M1 to M30 share the OneMinute format.
            ChartType.M1,
            ChartType.M3,
            ChartType.M5,
            ChartType.M10,
            ChartType.M15,
            ChartType.M30 -> {
                timeBarConfig.type =
                    TimeBarConfig.Type.OneMinute()
            }

            ChartType.H1,
            ChartType.H2,
            ChartType.H4 -> {
                timeBarConfig.type =
                    TimeBarConfig.Type.Hour()
            }


            // S15 is the only seconds period and gets its own format.
            ChartType.S15 -> {
                timeBarConfig.type =
                    TimeBarConfig.Type.OneMinuteSec()
            }

            else -> {
                // D1, W1, MN1 and any other type not listed above fall back to the Year format.
                timeBarConfig.type =
                    TimeBarConfig.Type.Year()
            }
        }
    }

    /**
     * Each indicator factory is registered only when picked; its height comes from the layout
     * listener.
     */
    private fun initMacdChart() {
        bindView.let { binding ->
            macdChartFactory = MacdChartFactory(binding.klineChart, macdChartConfig)
            macdChartConfig.marginTop = DimensionUtil.dp2px(requireContext(), 5F)

            // index may be null, in which case no title offset is set.
            macdChartConfig.index?.textMarginLeft = auxiliaryTitleXOffset

            macdChartConfig.highlightLabelLeft =
                HighlightLabelConfig(
                    UiUtil.getResColor(R.color.color_a3a3),
                    textSize = DimensionUtil.sp2px(requireContext(), 10F),
                    textMarginLeft = DimensionUtil.dp2px(requireContext(), 5F)
                )
        }
    }

    private fun initKdjChart() {
        bindView.let { binding ->
            kdjChartFactory = KdjChartFactory(binding.klineChart, kdjChartConfig)
            kdjChartConfig.marginTop = DimensionUtil.dp2px(requireContext(), 5F)

            // Same title offset as the other indicators, so titles line up when switching between
            // indicators.
            kdjChartConfig.index?.textMarginLeft = auxiliaryTitleXOffset

            kdjChartConfig.highlightLabelLeft =
                HighlightLabelConfig(
                    UiUtil.getResColor(R.color.color_a3a3),
                    textSize = DimensionUtil.sp2px(requireContext(), 10F),
                    textMarginLeft = DimensionUtil.dp2px(requireContext(), 5F)
                )
        }
    }

    private fun initRsiChart() {
        bindView.let { binding ->
            rsiChartFactory = RsiChartFactory(binding.klineChart, rsiChartConfig)
            rsiChartConfig.marginTop = DimensionUtil.dp2px(requireContext(), 5F)

            // RSI setup mirrors MACD and KDJ: top margin, title offset and left highlight label.
            rsiChartConfig.index?.textMarginLeft = auxiliaryTitleXOffset

            rsiChartConfig.highlightLabelLeft =
                HighlightLabelConfig(
                    UiUtil.getResColor(R.color.color_a3a3),
                    textSize = DimensionUtil.sp2px(requireContext(), 10F),
                    textMarginLeft = DimensionUtil.dp2px(requireContext(), 5F)
                )
        }
    }
}
