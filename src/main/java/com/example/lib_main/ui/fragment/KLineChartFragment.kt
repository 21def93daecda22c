package com.example.lib_main.ui.fragment

import android.content.Intent
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.getDp2px
import com.example.lib_framework.helper.ChartType
import com.example.lib_framework.helper.ExpireType
import com.example.lib_framework.helper.LanguageType
import com.example.lib_framework.helper.OrderType
import com.example.lib_framework.helper.PriceType
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.helper.TradeType
import com.example.lib_framework.module.ChartTargetBean
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.module.OrderBean
import com.example.lib_framework.module.PositionDetail
import com.example.lib_keyboard.SafeKeyboard
import com.example.lib_keyboard.SafeKeyboardConfig
import com.example.lib_main.R
import com.example.lib_main.adapter.TabAdapter
import com.example.lib_main.databinding.FragmentKLineBinding
import com.example.lib_main.module.TabBean
import com.example.lib_main.view_model.ViewModelContract
import com.example.lib_main.weights.ChartSetPopWindow
import com.example.lib_main.weights.ChartTargetPopWindow
import com.example.lib_main.weights.MinPopWindows
import com.example.lib_main.weights.TradeHintPopWindow
import com.github.yf.stockchart.StockChartConfig
import com.github.yf.stockchart.childchart.base.AbsChildChartFactory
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
import com.google.gson.reflect.TypeToken

/**
 * The layout id is a constructor parameter with a default so the base class can inflate it;
 * passing another id must still produce a layout compatible with FragmentKLineBinding.
 */
class KLineChartFragment(override val layoutRes: Int = R.layout.fragment_k_line) :
    BaseMvvmFragment<FragmentKLineBinding, ViewModelContract>() {

    /**
     * Starts as an empty bean so members can be read before contract data arrives; readers must
     * tolerate its default field values.
     */
    internal var contractInfoBean = ContractInfoBean()

    private var contractId = ""

    //主图图表的配置
    private val chartConfig = StockChartConfig()
    /**
     * kChartConfig below is built from this value once, at construction, so reassigning this
     * property later does not change the config already handed to kChartConfig.
     */
    private var kChartType: KChartConfig.KChartType = KChartConfig.KChartType.HOLLOW()

    //辅图图表标题的偏移量
    private val auxiliaryTitleXOffset = getDp2px(70f)

    //K线图表的配置
    val kChartConfig: KChartConfig = KChartConfig(
        kChartType = kChartType
    )

    //成交量 图表 配置
    private val volumeChartConfig: VolumeChartConfig = VolumeChartConfig()

    //时间轴 图表 配置
    private val timeBarConfig: TimeBarConfig = TimeBarConfig()

    //macd 图表配置
    private val macdChartConfig: MacdChartConfig = MacdChartConfig()

    //KDJ指标图表 配置
    private val kdjChartConfig: KdjChartConfig = KdjChartConfig()

    //RSI指标图表 配置
    private val rsiChartConfig: RsiChartConfig = RsiChartConfig()

    //主图标靶弹窗
    private val myMasterChartTargetPopWindow by lazy { ChartTargetPopWindow(requireContext()) }

    //辅图标靶弹窗
    private val myAuxiliaryChartTargetPopWindow by lazy { ChartTargetPopWindow(requireContext()) }

    //周期弹窗
    private val myMinPopWindows by lazy { MinPopWindows(requireContext()) }

    //图表设置弹窗
    private val myChartSetPopWindow by lazy { ChartSetPopWindow(requireContext()) }

    //交易提示弹窗
    private val tradeHintPopWindow by lazy { TradeHintPopWindow(requireContext()) }

    //取消挂单提示弹窗
    private val tradeCancelPopWindow by lazy { TradeHintPopWindow(requireContext()) }

    //修改提示弹窗
    private val tradeModifyPopWindow by lazy { TradeHintPopWindow(requireContext()) }

    //K线类型
    private var chartType: ChartType? = null

    //K线周期集合
    private var tabList = arrayListOf<TabBean>()

    //当前周期数的索引
    private var currentChartTabIndex: Int = 0

    //各图表的工厂
    private var kChartFactory: KChartFactory? = null
    /**
     * Each factory stays null until its chart is created, so every use has to handle the null
     * case.
     */
    private var volumeChartFactory: VolumeChartFactory? = null
    private var timeBarFactory: TimeBarFactory? = null
    private var macdChartFactory: MacdChartFactory? = null
    private var kdjChartFactory: KdjChartFactory? = null
    private var rsiChartFactory: RsiChartFactory? = null

    //当前合约价格的步进
    private var tickSize : String= "1"

    //主图和辅图指标集合
    private val mChildChartFactories: MutableMap<Int, AbsChildChartFactory<*>> = mutableMapOf()
    /**
     * Keyed by Int like mChildChartFactories; the two maps are kept separate so main-chart
     * overlays and sub-charts can be swapped independently.
     */
    private val auxiliaryChartTargetList: MutableMap<Int, AbsChildChartFactory<*>> = mutableMapOf()

    //交易所id和交易对id集合和当前合约索引
    private var exchangeIdList = mutableListOf<String>()
    /**
     * Kept parallel to exchangeIdList: the same index must point at the matching exchange and
     * contract, and currentContractIndex indexes into both.
     */
    private var contractIdList = mutableListOf<String>()
    /**
     * Index 0 is only valid once both id lists are non-empty.
     */
    internal var currentContractIndex: Int = 0

    //辅图指标索引
    private var auxiliaryTypeIndex = 1

    //辅图的个数
    private var auxiliaryNum = 1

    //辅图的高度
    private var auxiliaryHeight = 0

    //辅图的上边距
    private var auxiliaryMarginTop = getDp2px(7f).toInt()

    //kLine图表默认包含的空数据个数
    private val kLineEmptyNum = 4

    //K线图根据指标加高或降低的高度
    private var kLineAddHeight = getDp2px(100f).toInt()

    //交易相关参数
    private var orderType = OrderType.MARKET//委托方式
    /**
     * Prices, quantities and quotes below are held as strings, so arithmetic on them needs an
     * explicit parse; "0" is the placeholder until real quotes arrive.
     */
    private var priceType = PriceType.MARKET_PRICE//价格类型
    private var expireType = ExpireType.IOC.type//成交方式
    private var tradeType = TradeType.OPEN//交易类型
    private var clickSideType = SideType.BUY//买入或卖出的类型

    //下单的类型
    private var createOrderType = 0

    //设置的委托价和委托量
    private var orderPrice = "0"
    private var orderLot = "1"

    //最新的买一价和卖一价
    private var bidPrice = "0"
    private var askPrice = "0"

    //盘口最新价
    internal var lastPrice = "0"

    //当前持仓方向
    private var currentPositionSide = 0

    //自定键盘配置
    private val safeKeyboardConfig by lazy { SafeKeyboardConfig() }
    /**
     * Lazy because it touches bindView and requireContext(); first access must come after the view
     * is bound and while the fragment is attached, or requireContext() throws.
     */
    private val safeKeyboard by lazy {
        SafeKeyboard(
            requireContext(),
            activity,
            bindView.mainRoot,
            bindView.includeOrder.layoutFlashOrderRoot,
            safeKeyboardConfig
        )
    }

    //UI模式
    internal var uiMode = SpUtils.getString("uiModel", "nightUIMode")

    //红涨绿跌和绿涨红跌模式
    private var risesAndFallsMode = SpUtils.getString("risesAndFallsModel", "red_rises_and_green_falls")

    //当前使用的语言
    private var languageType = SpUtils.getInt("languageType", LanguageType.CHINESE.type)

    //是否显示闪电下单控件
    private var showFlashOrder = false

    //是否需要画线
    private var showDrawLine = false

    //交易默认定价方式
    private var tradeDefaultPriceType =
        SpUtils.getInt("orderDefaultPriceType", PriceType.MARKET_PRICE.type)

    //图表是否显示X轴时间
    private var showChartXTime = SpUtils.getBoolean("showChartXTime", true)

    //交易是否弹出提示
    private var showTradeHintPop =
        SpUtils.getBoolean("showTradeHintPop", true)

    //选中主标靶的配置信息集合
    private var masterTypeList = mutableListOf<ChartTargetBean>()

    //选中辅图标靶的配置信息集合
    private var auxiliaryTypeList = mutableListOf<ChartTargetBean>()

    //主标靶的配置信息集合，未保存时使用默认指标
    private var masterAllTypeList: MutableList<ChartTargetBean> =
        (SpUtils.mkv.decodeString("masterChartTargetList")?.let {
            // A stored list that parses to empty falls through to the default indicators below,
            // same as a missing key; the TypeToken is needed because Gson cannot recover the
            // element type of a generic list from the class alone.
            SpUtils.gson.fromJson<MutableList<ChartTargetBean>>(
                it,
                object : TypeToken<List<ChartTargetBean>>() {}.type
            )
        } ?: mutableListOf()).ifEmpty {
            // Defaults mark only the first entry as selected, so with nothing saved the main chart
            // opens with MA and no other overlay.
            mutableListOf(
                ChartTargetBean("MA", 1, true),
                ChartTargetBean("EMA", 2, false),
                ChartTargetBean("BOLL", 3, false),
                ChartTargetBean("CLEAR", 4, false)
            )
        }

    //辅标靶的配置信息集合，未保存时使用默认指标
    private var auxiliaryAllList: MutableList<ChartTargetBean> =
        (SpUtils.mkv.decodeString("auxiliaryChartTargetList")?.let {
            // Same rule as the main chart list: a missing or empty saved value yields the four
            // default sub-chart indicators.
            SpUtils.gson.fromJson<MutableList<ChartTargetBean>>(
                it,
                object : TypeToken<List<ChartTargetBean>>() {}.type
            )
        } ?: mutableListOf()).ifEmpty {
            // Only VOL starts selected, which matches auxiliaryNum starting at 1.
            mutableListOf(
                ChartTargetBean("VOL", 1, true),
                ChartTargetBean("MACD", 2, false),
                ChartTargetBean("KDJ", 3, false),
                ChartTargetBean("RSI", 4, false)
            )
        }

    //当期操作的订单ID
    private var operateOrderId: String = ""

    //判断K线图是否定位到末端数据
    private var isChartRightEnd = true

    //缓存的切换周期的集合
    private var chartPeriodCacheList = mutableListOf<ChartType>()

    //tab周期adapter
    private val tabAdapter by lazy { TabAdapter(mutableListOf()) }

    //所有的合约集合
    internal var allContractList = mutableListOf<ContractInfoBean>()

    //三个按钮样式
    private var tradePositionThreeBtn = SpUtils.getBoolean("tradePositionThreeBtn", true)

    //买入和卖出张数
    private var positionBuyNum = 0
    /**
     * Counts start at 0 and are meaningful only after position data has loaded; isFirstPosition
     * tracks whether that first load has happened.
     */
    private var positionSellNum = 0

    //持仓
    private var positionDetailList = mutableListOf<PositionDetail>()

    //仓位第一次加载
    private var isFirstPosition = true

    //订单
    private var orderDetailList = mutableListOf<OrderBean>()

    //订单第一次加载
    private var isFirstOrder = true

    //收藏
    internal var collected = false

    //当前选中的合约明细的id
    private var contractSubId: String = ""

    //返回结果的Intent
    private val resultIntent = Intent()
}
