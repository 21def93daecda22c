package com.example.lib_main.ui.fragment

import android.app.Activity
import android.content.Intent
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.dp2px
import com.example.lib_framework.helper.ExpireType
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
import com.example.lib_main.databinding.FragmentTimeLineBinding
import com.example.lib_main.view_model.ViewModelContract
import com.example.lib_main.weights.ChartTargetPopWindow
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

class TimeLineChartFragment(override val layoutRes: Int = R.layout.fragment_time_line) :
    BaseMvvmFragment<FragmentTimeLineBinding, ViewModelContract>() {

    //k线、成交量、MACD指标集合
    private val chartConfig = StockChartConfig()
    private var kChartType: KChartConfig.KChartType = KChartConfig.KChartType.LINE()
    /**
     * Computed once in pixels at construction; 70dp becomes 210px at a density of 3.
     */
    private val auxiliaryTitleXOffset = 70f.dp2px
    /**
     * Takes the kChartType value held at construction; assigning kChartType afterwards does not
     * change this config.
     */
    private val kChartConfig = KChartConfig(kChartType = kChartType)
    private val volumeChartConfig = VolumeChartConfig()
    private val timeBarConfig = TimeBarConfig()
    private val macdChartConfig = MacdChartConfig()
    private val kdjChartConfig = KdjChartConfig()
    private val rsiChartConfig = RsiChartConfig()

    private var positionBuyNum = 0
    private var positionSellNum = 0
    private var auxiliaryHeight = 0
    private var collected = false
    private var createOrderType = 0
    private var kLineEndTime = 0L
    private var showDrawLine = false
    private var showFlashOrder = false

    //主图指标布点气泡
    private val myMasterChartTargetPopWindow: ChartTargetPopWindow by lazy {
        // Lazy because requireContext() throws before the fragment is attached; the first access
        // has to come after attach.
        ChartTargetPopWindow(requireContext())
    }

    //辅助图指标布点气泡
    private val myAuxiliaryChartTargetPopWindow: ChartTargetPopWindow by lazy {
        ChartTargetPopWindow(requireContext())
    }

    private var contractId: String = ""
    private var orderType = OrderType.MARKET //委托类型，默认市价
    private var priceType = PriceType.MARKET_PRICE //价格类型，默认市价
    private var expireType: Int = ExpireType.IOC.type //默认时效
    private var tradeType = TradeType.OPEN //默认开仓
    private var clickSideType = SideType.BUY //默认买入
    /**
     * Prices and lot are held as strings, and "0" is the starting value before any quote or input
     * arrives.
     */
    private var orderPrice = "0"//价格
    private var orderLot = "1" //数量
    private var bidPrice = "0"
    private var askPrice = "0"
    private var lastPrice = "0"
    /**
     * Starts at "1" so any step arithmetic has a non-zero increment before contract data sets the
     * real tick.
     */
    private var tickSize = "1"

    //闪电下单键盘设置
    private val safeKeyboardConfig: SafeKeyboardConfig by lazy {
        SafeKeyboardConfig()
    }

    /**
     * Created on first use because it reads bindView, so it must not be touched before the view
     * binding exists.
     */
    private val safeKeyboard: SafeKeyboard by lazy {
        SafeKeyboard(
            requireContext(), activity as Activity, bindView.mainRoot,
            bindView.includeOrder.layoutFlashOrderRoot,
            safeKeyboardConfig
        )
    }

    //交易Pop
    private val tradeHintPopWindow: TradeHintPopWindow by lazy {
        TradeHintPopWindow(requireContext())
    }

    //取消委托Pop
    private val tradeCancelPopWindow: TradeHintPopWindow by lazy {
        TradeHintPopWindow(requireContext())
    }

    //修改委托Pop
    private val tradeModifyPopWindow: TradeHintPopWindow by lazy {
        TradeHintPopWindow(requireContext())
    }

    //辅助指标工厂集合
    private val mChildChartFactories: MutableMap<Int, AbsChildChartFactory<*>> = mutableMapOf()
    private val auxiliaryChartTargetList: MutableMap<Int, AbsChildChartFactory<*>> =
        mutableMapOf()
    private var kChartFactory: KChartFactory? = null
    private var volumeChartFactory: VolumeChartFactory? = null
    private var timeBarFactory: TimeBarFactory? = null
    private var macdChartFactory: MacdChartFactory? = null
    private var kdjChartFactory: KdjChartFactory? = null
    private var rsiChartFactory: RsiChartFactory? = null
    /**
     * 7dp truncated to whole pixels, so 7dp at density 2.75 gives 19.25 and is stored as 19.
     */
    private var auxiliaryMarginTop: Int = 7f.dp2px.toInt()
    private var kLineAddHeight: Int = 100f.dp2px.toInt()
    /**
     * Index 1 matches the VOL entry, the only auxiliary default marked true.
     */
    private var auxiliaryTypeIndex = 1 //辅助指标类型下标
    /**
     * Starts at 1 to match the single selected auxiliary chart in the default list.
     */
    private var auxiliaryNum = 1 //辅助指标个数
    private var contractInfoBean = ContractInfoBean()
    private var currentPositionSide = 0


    private var operateOrderId = ""
    private var contractSubId: String = ""
    private var exchangeIdList = mutableListOf<String>()
    private var contractIdList = mutableListOf<String>()
    /**
     * Read once when the fragment is constructed, so a change saved to SpUtils later is not seen
     * by this instance until it is recreated.
     */
    private var uiMode = SpUtils.getString("uiModel", "nightUIMode")
    private var risesAndFallsMode =
        SpUtils.getString("risesAndFallsModel", "red_rises_and_green_falls")
    private var showChartXTime = SpUtils.getBoolean("showChartXTime", true)
    private var showTradeHintPop = SpUtils.getBoolean("showTradeHintPop", true)
    private var tradeDefaultPriceType =
        SpUtils.getInt("orderDefaultPriceType", PriceType.MARKET_PRICE.type)

    private var masterTypeList = mutableListOf<ChartTargetBean>()
    private var auxiliaryTypeList = mutableListOf<ChartTargetBean>()

    //主图全部指标，未保存时使用默认列表
    private var masterAllTypeList =
        SpUtils.getList<ChartTargetBean>("masterChartTargetList").ifEmpty {
            // Each index is unique and rising from 1, and only the first entry starts out true.
            mutableListOf(
                ChartTargetBean("MA", 1, true),
                ChartTargetBean("EMA", 2, false),
                ChartTargetBean("BOLL", 3, false),
                ChartTargetBean("CLEAR", 4, false)
            )
        }

    //辅助图全部指标，未保存时使用默认列表
    private var auxiliaryAllList =
        SpUtils.getList<ChartTargetBean>("auxiliaryChartTargetList").ifEmpty {
            // Same fallback as the master list: an empty saved list is replaced, so this list is
            // never empty at start.
            mutableListOf(
                ChartTargetBean("VOL", 1, true),
                ChartTargetBean("MACD", 2, false),
                ChartTargetBean("KDJ", 3, false),
                ChartTargetBean("RSI", 4, false)
            )
        }

    private var tradePositionThreeBtn = SpUtils.getBoolean("tradePositionThreeBtn", true)
    private var positionDetailList = mutableListOf<PositionDetail>()
    /**
     * Marks whether the first position list is yet to arrive, so the first load can be told apart
     * from later updates.
     */
    private var isFirstPosition = true
    private var orderDetailList = mutableListOf<OrderBean>()
    private var isFirstOrder = true

    /**
     * A single Intent is reused for every result this fragment returns, so extras put on it build
     * up over time.
     */
    private val resultIntent = Intent()

}
