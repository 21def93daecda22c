/*
 * Drives a contract trading screen: it loads one contract's candles and indicator panes, shows
 * live quotes and the order book, and places, modifies or cancels orders from a flash-order panel
 * or from a price line dragged on the chart. initView wires the clicks and builds the chart
 * factories, and initData takes the contract from the navigation graph and hands it to
 * updateContractInfo. updateContractInfo resets per-contract state, requests data and subscribes
 * to quote and book. Websocket messages come in through the EventBus handler onEvent, which routes
 * position, order, quote, book and chart payloads into the shared price, position and candle
 * fields that the order methods read. The chart channel is subscribed once chartLiveData delivers
 * candles and again when the fragment is shown; onPause and hiding drop the subscriptions, and
 * onPause also saves the indicator lists.
 */
package com.example.lib_main.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.alibaba.fastjson.JSONObject
import com.example.lib_common.event.EventPush
import com.example.lib_common.module.EventMessage
import com.example.lib_common.module.UserCache
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.addWithLimit
import com.example.lib_framework.ext.dp2px
import com.example.lib_framework.ext.formatPrice
import com.example.lib_framework.ext.formatPrice2
import com.example.lib_framework.ext.getDp2px
import com.example.lib_framework.ext.gone
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.ext.visible
import com.example.lib_framework.helper.ChartType
import com.example.lib_framework.helper.ExpireType
import com.example.lib_framework.helper.LanguageType
import com.example.lib_framework.helper.OrderStatus
import com.example.lib_framework.helper.OrderType
import com.example.lib_framework.helper.PriceType
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.helper.TradeType
import com.example.lib_framework.manager.ContractManager
import com.example.lib_framework.manager.DrawLineOrderManager
import com.example.lib_framework.module.ChartTargetBean
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.module.Data
import com.example.lib_framework.module.OrderBean
import com.example.lib_framework.module.PositionDetail
import com.example.lib_framework.module.StockBean
import com.example.lib_framework.module.WsBookEventBean
import com.example.lib_framework.module.WsChartBean
import com.example.lib_framework.module.WsOrdersEventBean
import com.example.lib_framework.module.WsPositionEventBean
import com.example.lib_framework.utils.FinishActivityManager
import com.example.lib_framework.utils.UiUtil
import com.example.lib_framework.utils.UiUtil.getResColor
import com.example.lib_keyboard.KeyType
import com.example.lib_keyboard.KeyboardType
import com.example.lib_keyboard.SafeKeyboard
import com.example.lib_keyboard.SafeKeyboardConfig
import com.example.lib_main.R
import com.example.lib_main.adapter.TabAdapter
import com.example.lib_main.databinding.FragmentKLineBinding
import com.example.lib_main.module.SearchArg
import com.example.lib_main.module.TabBean
import com.example.lib_main.view_model.ViewModelContract
import com.example.lib_main.weights.ChartSetPopWindow
import com.example.lib_main.weights.ChartTargetPopWindow
import com.example.lib_main.weights.MinPopWindows
import com.example.lib_main.weights.TradeHintPopWindow
import com.example.lib_net.manager.HttpManager
import com.example.lib_net.manager.WebSocketEvent
import com.example.lib_net.module.WebsocketBean
import com.example.lib_net.utils.GsonUtil
import com.github.yf.stockchart.DrawLineView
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
import com.github.yf.stockchart.entities.KEntity
import com.github.yf.stockchart.listener.OnDrawLineChangeListener
import com.github.yf.stockchart.listener.OnHighlightListener
import com.github.yf.stockchart.listener.OnLoadMoreListener
import com.github.yf.stockchart.listener.OnLoadRightEndListener
import com.github.yf.stockchart.util.DimensionUtil
import com.github.yf.stockchart.util.NumberFormatUtil
import com.github.yf.stockchart.util.TargetUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.XPopup
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The layout id is a constructor parameter with a default so the base class can inflate it;
 * passing another id must still produce a layout compatible with FragmentKLineBinding.
 * Shows the K-line chart with its period tabs, master and auxiliary indicator panes, price panel
 * and order areas; indicator choices are read from MMKV as Gson JSON.
 * K-line chart screen that switches between the time-sharing view and period tabs and restyles its
 * views for the white theme.
 */
class KLineChartFragment(layoutRes: Int = R.layout.fragment_k_line) :
    BaseMvvmFragment<FragmentKLineBinding, ViewModelContract>(layoutRes) {

    /**
     * Contract currently on screen. initData and updateContractInfo fill it from the navigation
     * bundle, and its fields feed the subscription keys, order JSON, titles and position matching.
     * Quote events write preClosingPrice back into it, and the price colouring depends on that
     * value.
     */
    internal var contractInfoBean = ContractInfoBean()

    /**
     * Holds the contract's name rather than a numeric id; DrawLineOrderManager uses it as the key
     * for the drawn order lines shown on this contract's chart.
     */
    private var contractId = ""

    //主图图表的配置
    private val chartConfig = StockChartConfig()
    /**
     * Candle style given to kChartConfig when it is built; the highlight listener also tests it to
     * pick between the line/mountain handling and the open-high-low-close labels.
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
    private lateinit var chartType: ChartType

    //K线周期集合
    private var tabList = arrayListOf<TabBean>()

    //当前周期数的索引
    private var currentChartTabIndex: Int = 0

    //各图表的工厂
    private var kChartFactory: KChartFactory? = null
    /**
     * These factories stay null until initStockChart creates them. clearAuxiliaryChart, the
     * factory maps and the default child setup all dereference them with !!, so none of that may
     * run before initStockChart.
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
     * Keyed by the ChartTargetBean chartType code: initStockChart stores 1 volume, 2 MACD, 3 KDJ
     * and 4 RSI. mChildChartFactories above instead maps pane slots 1 to 4 to one of these
     * factories, and only slots up to auxiliaryNum are attached to the chart.
     */
    private val auxiliaryChartTargetList: MutableMap<Int, AbsChildChartFactory<*>> = mutableMapOf()

    //交易所id和交易对id集合和当前合约索引
    private var exchangeIdList = mutableListOf<String>()
    /**
     * Both lists hold one entry each: updateContractInfo clears them and adds instrumentNo +
     * exchangeNo and contractNo. Every subscribe and unsubscribe call therefore covers only the
     * current contract.
     */
    private var contractIdList = mutableListOf<String>()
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
     * The price rule for the next order. calculateOrderPrice turns it into a price, getOrderHint
     * drops the price line for MARKET_PRICE, and the price +/- keys act only on LIMIT_PRICE.
     */
    private var priceType = PriceType.MARKET_PRICE//价格类型
    /**
     * Kept paired with orderType by every place that switches pricing: IOC goes with market orders
     * and DAY with limit orders.
     */
    private var expireType = ExpireType.IOC.type//成交方式
    /**
     * OPEN for the buy/sell buttons and draw-line saves, CLOSE for the close-position actions. It
     * also decides which side of the book calculateOrderPrice uses for opponent and sur pricing.
     */
    private var tradeType = TradeType.OPEN//交易类型
    /**
     * Side of the order being prepared. createOrder combines it with orderType into a limit or
     * market type code, and the draw-line handlers set it from the line's side.
     */
    private var clickSideType = SideType.BUY//买入或卖出的类型

    //下单的类型
    private var createOrderType = 0

    //设置的委托价和委托量
    private var orderPrice = "0"
    /**
     * Lot count kept as text. It is changed by the lot keys (BigDecimal arithmetic), by the two
     * lot inputs and by the drawn line, and an emptied input falls back to the contract's
     * orderDefaultNum.
     */
    private var orderLot = "1"

    //最新的买一价和卖一价
    private var bidPrice = "0"
    /**
     * Best bid and ask from the latest BOOK event. "0" means no quote yet, and updateContractInfo
     * resets both to it, so prices from the previous contract are not reused.
     */
    private var askPrice = "0"

    //盘口最新价
    internal var lastPrice = "0"

    //当前持仓方向
    private var currentPositionSide = -1

    //自定键盘配置
    private val safeKeyboardConfig by lazy { SafeKeyboardConfig() }
    /**
     * Built on first use with the root view and the flash-order panel as the scroll layout. The
     * flash-order and draw-line toggles point it at the panel being opened through
     * updateScrollLayout. It needs a context, so it must not be touched before the fragment is
     * attached.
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
        (SpUtils.mkv.decodeString(KEY_MASTER_CHART_TARGET)?.let {
            // Gson needs the TypeToken to restore the generic element type. A missing key decodes
            // to null and becomes the empty list, which ifEmpty then replaces with the defaults
            // below.
            SpUtils.gson.fromJson<MutableList<ChartTargetBean>>(
                it,
                object : TypeToken<List<ChartTargetBean>>() {}.type
            )
        } ?: mutableListOf()).ifEmpty {
            // Defaults when nothing is stored: MA, EMA, BOLL and CLEAR, with MA as the entry
            // marked true. The integer is the chartType code passed to
            // TargetUtil.getMasterChartTarget.
            mutableListOf(
                ChartTargetBean("MA", 1, true),
                ChartTargetBean("EMA", 2, false),
                ChartTargetBean("BOLL", 3, false),
                ChartTargetBean("CLEAR", 4, false)
            )
        }

    //辅标靶的配置信息集合，未保存时使用默认指标
    private var auxiliaryAllList: MutableList<ChartTargetBean> =
        (SpUtils.mkv.decodeString(KEY_AUXILIARY_CHART_TARGET)?.let {
            // Same restore-or-default steps as the master list, here for the auxiliary indicator
            // panes.
            SpUtils.gson.fromJson<MutableList<ChartTargetBean>>(
                it,
                object : TypeToken<List<ChartTargetBean>>() {}.type
            )
        } ?: mutableListOf()).ifEmpty {
            // Default codes 1 to 4 are the same keys initStockChart uses in
            // auxiliaryChartTargetList, so each default entry resolves to a factory in
            // initAuxiliaryChartSet and in the auxiliary pop-up.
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
    private var chartPeriodCacheList: List<ChartType> = mutableListOf()

    //tab周期adapter
    private val tabAdapter by lazy { TabAdapter(mutableListOf()) }

    //所有的合约集合
    internal var allContractList = mutableListOf<ContractInfoBean>()

    //三个按钮样式
    private var tradePositionThreeBtn = SpUtils.getBoolean("tradePositionThreeBtn", true)

    //买入和卖出张数
    private var positionBuyNum = 0
    /**
     * Open lots per close direction, filled by initPositionCount and shown by
     * updateCloseOutPositionNum. They are plain counters reset to 0 before each recount.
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

    //切到上一个合约
    private suspend fun switchPreviousContract() =
        flow<ContractInfoBean> { PrevContractFlow(this@KLineChartFragment).run(this) }.flowOn(Dispatchers.IO)
            .catch { PrevContractErrorHandler(this@KLineChartFragment).handle(this, it) }
            .collect(PrevContractInfoCollector(this@KLineChartFragment))

    //切到下一个合约
    private suspend fun switchNextContract() =
        flow<ContractInfoBean> { NextContractFlow(this@KLineChartFragment).run(this) }.flowOn(Dispatchers.IO)
            .catch { NextContractErrorHandler(this@KLineChartFragment).handle(this, it) }
            .collect(NextContractInfoCollector(this@KLineChartFragment))

    //加入或移出自选, 更新星标
    private suspend fun switchFavorite() =
        flow<Boolean> { FavoriteToggleFlow(this@KLineChartFragment).run(this) }.flowOn(Dispatchers.IO)
            .catch { FavoriteErrorHandler(this@KLineChartFragment).handle(this, it) }
            .collect { c ->
                bindView.ivCollect.setImageResource(
                    if (c) R.mipmap.icon_collect_sel else if (uiMode == "whiteUIMode") R.mipmap.icon_collect_white else R.mipmap.icon_collect
                )
            }

    /**
     * Wires the header, collect, flash-order and draw-line controls, then runs the init helpers.
     * The draw-line handlers share one rule: they read and edit chart.getDrawLineInfo(), and its
     * change flag and orderId decide whether a save creates, modifies or does nothing.
     */
    override fun initView() {
        super.initView()

        bindView.apply {
            ivBack.onClick {
                activity?.finish()
            }

            ivSet.onClick {
                showChartSetPopWindow()
            }

            ivSearch.onClick {
                navigate("/main/activity/search", SearchArg("/main/activity/contract"))
            }
            ivTriangleLeft.onClick {
                // Runs in lifecycleScope, so the switch stops with the fragment's lifecycle. The
                // flow body runs on the IO dispatcher, and errors go to the handler instead of
                // reaching the click.
                lifecycleScope.launch {
                    switchPreviousContract()
                }
            }
            ivTriangleRight.onClick {
                lifecycleScope.launch {
                    switchNextContract()
                }
            }
            llCollectCon.onClick {
                lifecycleScope.launch {
                    // isCollect is flipped on the bean before switchFavorite runs. ivCollectCon is
                    // then set from this local flipped value once the flow completes, while
                    // ivCollect follows the Boolean the flow emits.
                    val bean = contractInfoBean
                    val collect = !bean.isCollect
                    bean.isCollect = collect
                    switchFavorite()
                    ivCollectCon.setImageResource(if (collect)
                        R.mipmap.icon_main_collect else R.mipmap.icon_main_cancel_collect)
                }
            }
            tvFlashOrder.onClick {
                // Flash order and draw line exclude each other: toggling flash order always turns
                // drawing off, hides the draw-line panel and stops line drawing on the chart.
                showFlashOrder = !showFlashOrder
                showDrawLine = false
                chart.setDrawLineState(false)
                includeDrawLine.layoutDrawLine.gone()
                if (showFlashOrder) {
                    // The keyboard is pointed at the panel about to appear. Any half-drawn line is
                    // discarded, and the lot field is refilled from orderLot so it shows the
                    // shared value.
                    safeKeyboard.updateScrollLayout(includeOrder.layoutFlashOrderRoot)
                    includeOrder.layoutFlashOrderRoot.visible()
                    resetDrawLineView()
                    includeOrder.etNum.setText(orderLot)
                } else {
                    includeOrder.layoutFlashOrderRoot.gone()
                }
            }
            llDrawCon.onClick {
                // Mirror of the flash-order toggle. Opening draw mode hides the flash panel and
                // enables line drawing on the chart; closing it clears the line through
                // resetDrawLineView before hiding the panel.
                showDrawLine = !showDrawLine
                showFlashOrder = false
                includeOrder.layoutFlashOrderRoot.gone()
                if (showDrawLine) {
                    safeKeyboard.updateScrollLayout(includeDrawLine.layoutDrawLine)
                    includeDrawLine.layoutDrawLine.visible()
                    chart.setDrawLineState(true)
                    includeDrawLine.etNum.setText(orderLot)
                } else {
                    resetDrawLineView()
                    includeDrawLine.layoutDrawLine.gone()
                    chart.setDrawLineState(false)
                }
            }
            includeDrawLine.tvBuyType.onClick {
                // The side can change only for a line with no orderId yet. A line already bound to
                // a working order keeps its side, because a modify request sends just id, lots and
                // price.
                if (chart.getDrawLineInfo().orderId.isEmpty()){
                    clickSideType = SideType.BUY
                    chart.getDrawLineInfo().orderSide = clickSideType.type
                    // updateDrawLineInfo pushes the edited info back into the chart so the line
                    // redraws with the new side.
                    chart.updateDrawLineInfo()
                    includeDrawLine.tvBuyType.setBackgroundResource(R.drawable.bg_rect_left_ff8d_4)
                    includeDrawLine.tvSellType.setBackgroundResource(R.drawable.bg_rect_right_6162_4)
                }
            }
            includeDrawLine.tvSellType.onClick {
                if (chart.getDrawLineInfo().orderId.isEmpty()){
                    clickSideType = SideType.SELL
                    chart.getDrawLineInfo().orderSide = clickSideType.type
                    chart.updateDrawLineInfo()
                    includeDrawLine.tvSellType.setBackgroundResource(R.drawable.bg_rect_right_ff8d_4)
                    includeDrawLine.tvBuyType.setBackgroundResource(R.drawable.bg_rect_left_6162_4)
                }
            }
            includeDrawLine.tvSave.onClick {
                // Does nothing unless the line was edited (change is true). A save always means an
                // OPEN limit order at the line's price, and createOrderType 2 marks it as coming
                // from the drawn line.
                if (chart.getDrawLineInfo().change){
                    createOrderType = 2
                    orderType = OrderType.LIMIT
                    tradeType = TradeType.OPEN
                    priceType = PriceType.LIMIT_PRICE
                    // No orderId means a new line, so a new order is confirmed and placed.
                    // Otherwise the line's orderId becomes operateOrderId and the edit is
                    // confirmed as a modify request.
                    if (chart.getDrawLineInfo().orderId.isEmpty()){
                        //下单信息变更，创建下单
                        formatOrderPrice()
                        val hint = getOrderHint()
                        tradeHintPopWindow.setHint(hint)
                        showTradeHint()
                    }else{
                        //下单信息变更，修改下单
                        formatOrderPrice()
                        val info = chart.getDrawLineInfo()
                        operateOrderId = info.orderId
                        val hint = getOrderHint()
                        tradeModifyPopWindow.setTitle(UiUtil.getResString(requireContext(),R.string.s_modify_order))
                        tradeModifyPopWindow.setHint(hint)
                        showTradeModifyHint()
                    }
                }
            }
            includeDrawLine.tvDel.onClick {
                //下单信息变更，删除处理
                if (chart.getDrawLineInfo().change){
                    createOrderType = 2
                    //新建单，直接删除
                    if (chart.getDrawLineInfo().orderId.isEmpty()){
                        resetDrawLineView()
                    }else{
                        operateOrderId = chart.getDrawLineInfo().orderId
                        tradeCancelPopWindow.setHint(UiUtil.getResString(requireContext(),R.string.s_confirm_withdrawal_order))
                        showTradeCancelHint()
                    }
                }
            }
            includeDrawLine.tvAdd.onClick {
                //创建线
                if (chart.getDrawLineInfo().change.not()){
                    clickSideType = SideType.BUY
                    // New lines start as buys with the contract's default lot. Both lot inputs are
                    // updated so the two panels agree, and their watchers also write the lot into
                    // the line info.
                    orderLot =contractInfoBean.orderDefaultNum
                    chart.getDrawLineInfo().apply {
                        change = true
                        chart.visibleDrawLineView()
                        orderId = ""
                        orderSide = SideType.BUY.type
                        orderLot = this@KLineChartFragment.orderLot
                    }
                    includeDrawLine.etNum.setText(orderLot)
                    includeOrder.etNum.setText(orderLot)
                    chart.updateDrawLineInfo()
                    includeDrawLine.tvBuyType.setBackgroundResource(R.drawable.bg_rect_left_ff8d_4)
                    includeDrawLine.tvSellType.setBackgroundResource(R.drawable.bg_rect_right_6162_4)
                    includeDrawLine.tvDel.setBackgroundResource(R.drawable.bg_rect_a742_4)
                    includeDrawLine.tvSave.setBackgroundResource(R.drawable.bg_rect_6162_4)
                    includeDrawLine.tvAdd.setBackgroundResource(R.drawable.bg_rect_3e3e_4)
                }
            }
        }
        // initStockChart runs last. It creates the chart factories that other code dereferences,
        // and it registers the layout listener that sizes the panes and hands chartConfig to the
        // chart.
        initObserve()
        initChartTab()
        initChartTargetPopWindow()
        initKeyBoard()
        initEditListener()
        initOrder()
        initStockChart()
    }

    public override fun initData() {
        super.initData()
        // The contract comes from the default value of the navigation graph's "bundle" argument,
        // under the key "arg". If that argument is missing, the cast to Bundle throws.
        val navController = NavHostFragment.findNavController(this)
        val it =
            navController.graph.arguments["bundle"]
        val bundle = it?.defaultValue as Bundle
        contractInfoBean = bundle.getSerializable("arg") as ContractInfoBean

        // contractSubId has the form instrumentNo + exchangeNo + "_" + contractNo; for example
        // "X", "Y" and "1" give "XY_1". BOOK and chart events are used only when their symbol
        // equals it.
        contractSubId = contractInfoBean.instrumentNo + contractInfoBean.exchangeNo + "_" + contractInfoBean.contractNo
        contractId = contractInfoBean.name

        // updateContractInfo, called a few lines below, clears both lists and adds the same values
        // again.
        exchangeIdList.add(contractInfoBean.instrumentNo + contractInfoBean.exchangeNo)
        contractIdList.add(contractInfoBean.contractNo)
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // Loads the contract list on the IO dispatcher. The rest of initData does not wait
                // for it.
                ContractListLoader(this@KLineChartFragment).load()
            }
        }
        // Placeholders go into the price panel first. setChartTargetPopWindowData reads
        // chartPeriodCacheList and currentChartTabIndex, which updateContractInfo sets, so it has
        // to come after that call.
        initPriceTx()
        updateContractInfo(contractInfoBean)
        setChartTargetPopWindowData()

    }

    override fun onPause() {
        super.onPause()
        // The indicator lists are saved as they stand on every pause, with any selection changes
        // made by the pop-ups, so the next construction restores them. All three channels are then
        // unsubscribed.
        SpUtils.mkv.encode(KEY_MASTER_CHART_TARGET, SpUtils.gson.toJson(masterAllTypeList))
        SpUtils.mkv.encode(KEY_AUXILIARY_CHART_TARGET, SpUtils.gson.toJson(auxiliaryAllList))


        unSubscribe()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When shown again, the theme is read from storage again so a change made while hidden is
        // applied. Chart, quote and book are then subscribed for the current chartType; hiding
        // drops all three.
        if (!hidden) {
            if (SpUtils.getString("uiModel", "nightUIMode") == "whiteUIMode") {
                initWhiteModeUI()
            } else {
                initNightModeUI()
            }

            viewModel.subscribeChart(exchangeIdList, contractIdList, chartType.subscribeType)
            subscribe()
        } else {
            unSubscribe()

        }
    }

    private fun subscribe() {
        // Quote and book only. The chart channel is subscribed separately, by the chartLiveData
        // observer and by onHiddenChanged.
        viewModel.subscribeQuote(exchangeIdList, contractIdList)
        viewModel.subscribeBook(exchangeIdList, contractIdList)
    }

    fun unSubscribe() {
        // chartType is lateinit, so this needs updateContractInfo to have run first. All three
        // unsubscribes use the current single-contract lists.
        viewModel.unSubscribeChart(exchangeIdList, contractIdList, chartType.subscribeType)
        viewModel.unSubscribeQuote(exchangeIdList, contractIdList)
        viewModel.unSubscribeBook(exchangeIdList, contractIdList)
    }

    private fun initPriceTx() {
        // Dashes mark values not yet received. Quote and book events overwrite them.
        bindView.includePrice.tvSellPrice.text = "-"
        bindView.includePrice.tvSellNum.text = "-"
        bindView.includePrice.tvBuyPrice.text = "-"
        bindView.includePrice.tvBuyNum.text = "-"
        bindView.includePrice.tvPositionQty.text = "-"
        bindView.includePrice.tvTotalQty.text = "-"
        bindView.includePrice.tvLastPrice.text = "-"
        bindView.includePrice.tvChange.text = "-"
    }

    fun updateContractInfo(contractInfoBean: ContractInfoBean) {
        // Resets every per-contract value before loading. Quotes and the order price go back to
        // "0", so a limit order cannot be priced from the previous contract until new book or
        // quote data arrives. A position side of -1 means no position.
        bidPrice = "0"
        askPrice = "0"
        lastPrice = "0"
        orderPrice = "0"
        contractSubId = contractInfoBean.instrumentNo + contractInfoBean.exchangeNo + "_" + contractInfoBean.contractNo
        contractId = contractInfoBean.name
        orderLot = contractInfoBean.orderDefaultNum
        currentPositionSide = -1

        // A null tickSize counts as "1". The scale of the formatted tick sets the display
        // precision: a tick that formats to "0.25" has scale 2. The keyboard gets the same tick
        // for its price steps.
        tickSize = NumberFormatUtil.format0((contractInfoBean.tickSize ?: "1").toDouble())
        NumberFormatUtil.setContractScale(BigDecimal(tickSize).scale())

        safeKeyboard.setTickSize(tickSize)
        // Cleared first so each list always holds exactly the current contract after the two adds
        // below.
        exchangeIdList.clear()
        contractIdList.clear()

        exchangeIdList.add(contractInfoBean.instrumentNo + contractInfoBean.exchangeNo)
        contractIdList.add(contractInfoBean.contractNo)

        collected = ContractManager.contractCollected(contractInfoBean)
        // The period list is stored as Gson JSON under "chartPeriodList". A missing key gives an
        // empty list, which then takes the thirteen default periods.
        val decodeString = SpUtils.mkv.decodeString("chartPeriodList")
        val list: List<ChartType> = if (decodeString == null) {
            ArrayList()
        } else {
            SpUtils.gson.fromJson<List<ChartType>>(decodeString, object : TypeToken<List<ChartType>>() {}.type)!!
        }
        // Fall back to the default period tabs when nothing is cached
        chartPeriodCacheList = list.ifEmpty { mutableListOf(ChartType.D1, ChartType.M1, ChartType.M5, ChartType.M15, ChartType.M30, ChartType.H1, ChartType.H2, ChartType.H4, ChartType.W1, ChartType.MN1, ChartType.S15, ChartType.M3, ChartType.M10) }
        // The tab index survives a contract switch unless the list is too short. For example,
        // index 9 with a 7-period list falls back to 0.
        if (chartPeriodCacheList.size <= currentChartTabIndex) {
            currentChartTabIndex = 0
        }
        chartType = chartPeriodCacheList[currentChartTabIndex]
        // Must follow the chartType assignment, because it reads that field.
        initTimeBarTypeByChartType()

        // setChartTargetPopWindowData shows at most seven tabs, so the arrow is visible only when
        // more periods exist.
        if (chartPeriodCacheList.size > 7) {
            bindView.ivTabArrow.visible()
        } else {
            bindView.ivTabArrow.gone()
        }

        languageType = SpUtils.getInt("languageType", LanguageType.CHINESE.type)
        // Shows the simplified, traditional or English instrument name; any other language code
        // uses English.
        bindView.tvTitle.text = when (languageType) {
            LanguageType.CHINESE.type -> contractInfoBean.instrumentCnName
            LanguageType.CHINESE_TRADITIONAL.type -> contractInfoBean.instrumentTwName
            else -> contractInfoBean.instrumentEnName
        }
        bindView.tvCode.text = contractInfoBean.name
        // The star shows the selected icon when collected, otherwise the uncollected icon for the
        // current theme.
        if (uiMode == "whiteUIMode") {
            bindView.ivCollect.setImageResource(if (collected) R.mipmap.icon_collect_sel else R.mipmap.icon_collect_white)
        } else {
            bindView.ivCollect.setImageResource(if (collected) R.mipmap.icon_collect_sel else R.mipmap.icon_collect)
        }
        bindView.run {
            includePrice.tvSellNum.text = "-"
            includePrice.tvSellPrice.text = "-"
            includePrice.tvBuyPrice.text = "-"
            includePrice.tvBuyNum.text = "-"
            includePrice.tvPositionQty.text = "-"
            includePrice.tvTotalQty.text = "-"
            includePrice.tvLastPrice.text = "-"
            includePrice.tvChange.text = "-"

        }

        // The view model is reset before the new contract and period are set, so chart paging
        // starts over. Both requests pass empty callbacks; candles come back through
        // chartLiveData.
        viewModel.resetState()
        viewModel.setContractInfo(contractInfoBean.instrumentNo + contractInfoBean.exchangeNo, contractInfoBean.contractNo, chartType)
        viewModel.getChartData { }
        viewModel.getTradPositionData { }
        // Display settings are read again on each contract load. A label text size of 0 hides the
        // time axis labels.
        showChartXTime = SpUtils.getBoolean("showChartXTime", true)
        timeBarConfig.labelTextSize = if (showChartXTime) getDp2px(11f) else 0f
        showTradeHintPop = SpUtils.getBoolean("showTradeHintPop", true)
        tradePositionThreeBtn = SpUtils.getBoolean("tradePositionThreeBtn", true)
        risesAndFallsMode = SpUtils.getString("risesAndFallsModel", "red_rises_and_green_falls")
        // In the default mode, rises use kline_up_color and the buy button takes the c145
        // background. The other mode swaps the chart's rise/down colours and the buy/sell
        // backgrounds together.
        if (risesAndFallsMode == "red_rises_and_green_falls") {
            chartConfig.riseColor = UiUtil.getResColor(R.color.kline_up_color)
            chartConfig.downColor = UiUtil.getResColor(R.color.kline_down_color)
            bindView.includeOrder.rlBuy.setBackgroundResource(R.drawable.bg_rect_c145_4)
            bindView.includeOrder.rlSell.setBackgroundResource(R.drawable.bg_rect_4faa_4)
        } else {
            chartConfig.riseColor = UiUtil.getResColor(R.color.kline_down_color)
            chartConfig.downColor = UiUtil.getResColor(R.color.kline_up_color)
            bindView.includeOrder.rlBuy.setBackgroundResource(R.drawable.bg_rect_4faa_4)
            bindView.includeOrder.rlSell.setBackgroundResource(R.drawable.bg_rect_c145_4)

        }
        // The stored default price type decides order and expiry type: market pricing means MARKET
        // with IOC, any other type LIMIT with DAY. setEditHint then clears the price input and
        // labels the buttons.
        tradeDefaultPriceType = SpUtils.getInt("orderDefaultPriceType", PriceType.MARKET_PRICE.type)
        priceType = getDefaultPriceType(tradeDefaultPriceType)
        if (priceType.type == PriceType.MARKET_PRICE.type) {
            orderType = OrderType.MARKET
            expireType = ExpireType.IOC.type
        } else {
            orderType = OrderType.LIMIT
            expireType = ExpireType.DAY.type
        }
        setEditHint(UiUtil.getPriceType(requireContext(), priceType.type))
        // Quote and book are subscribed here. The chart channel follows when chartLiveData
        // delivers the first candles.
        subscribe()
    }

    companion object {
        /**
         * MMKV keys for the JSON-encoded master and auxiliary indicator lists. onPause writes
         * them; the field initialisers and setChartTargetPopWindowData read them.
         */
        private const val KEY_MASTER_CHART_TARGET = "masterChartTargetList"

        private const val KEY_AUXILIARY_CHART_TARGET = "auxiliaryChartTargetList"

    }

    /**
     * 设置均线副图指标
     */
    private fun setChartTargetPopWindowData() {
        // Rebuilds the period tabs and marks the one at currentChartTabIndex as selected. Only the
        // first seven periods get tabs, laid out in a seven-column grid; with 13 periods, indices
        // 0 to 6 appear.
        tabList = arrayListOf()
        if (chartPeriodCacheList.size > 7) {
            chartPeriodCacheList.forEachIndexed { position, chartType ->
                if (position < 7) {
                    tabList.add(
                        TabBean(
                            UiUtil.getChartType(requireContext(), chartType.type),
                            position == currentChartTabIndex
                        )
                    )
                }
            }
        } else {
            chartPeriodCacheList.forEachIndexed { position, chartType ->
                tabList.add(
                    TabBean(
                        UiUtil.getChartType(requireContext(), chartType.type),
                        position == currentChartTabIndex
                    )
                )
            }
        }
        tabAdapter.setList(tabList)
        bindView.tab.apply {
            adapter = tabAdapter
            layoutManager = GridLayoutManager(requireContext(), 7)
            (bindView.tab.itemAnimator as SimpleItemAnimator).apply {
                // With change animations off, replacing the adapter list on every tap redraws the
                // tabs without a cross-fade.
                supportsChangeAnimations = false
            }
            setHasFixedSize(true)
        }
        // 获取主图指标数据
        val masterJson = SpUtils.mkv.decodeString(KEY_MASTER_CHART_TARGET)
        // The stored indicator lists are decoded again with the same defaults as the field
        // initialisers. The !! is on Gson's result for a key that is present.
        val masterData: MutableList<ChartTargetBean> =
            if (masterJson == null) mutableListOf()
            else SpUtils.gson.fromJson<MutableList<ChartTargetBean>>(
                masterJson,
                object : TypeToken<MutableList<ChartTargetBean>>() {}.type
            )!!
        val masterAllList = masterData.ifEmpty {
            mutableListOf(
                ChartTargetBean("MA", 1, true),
                ChartTargetBean("EMA", 2, false),
                ChartTargetBean("BOLL", 3, false),
                ChartTargetBean("CLEAR", 4, false)
            )
        }

        // 获取副图指标数据
        val auxiliaryJson = SpUtils.mkv.decodeString(KEY_AUXILIARY_CHART_TARGET)
        val auxiliaryData: MutableList<ChartTargetBean> =
            if (auxiliaryJson == null) mutableListOf()
            else SpUtils.gson.fromJson<MutableList<ChartTargetBean>>(
                auxiliaryJson,
                object : TypeToken<MutableList<ChartTargetBean>>() {}.type
            )!!
        val auxiliaryAllList = auxiliaryData.ifEmpty {
            mutableListOf(
                ChartTargetBean("VOL", 1, true),
                ChartTargetBean("MACD", 2, false),
                ChartTargetBean("KDJ", 3, false),
                ChartTargetBean("RSI", 4, false)
            )
        }

        // Visible entries are compared with the lists in use by list equality. A selector and its
        // panes are rebuilt only when the visible set differs.
        val masterShowList = mutableListOf<ChartTargetBean>()
        val auxiliaryShowList = mutableListOf<ChartTargetBean>()
        masterAllList.forEach {
            if (it.isShow) masterShowList.add(it)
        }
        auxiliaryAllList.forEach {
            if (it.isShow) auxiliaryShowList.add(it)
        }

        if (masterShowList != this.masterTypeList) {
            // 主图指标改变了
            this.masterTypeList.clear()
            this.masterAllTypeList = masterAllList
            initMasterChartSet()
            kChartConfig.index = TargetUtil.getMasterChartTarget(this.masterTypeList[0].chartType)
            kChartConfig.index?.textMarginLeft = auxiliaryTitleXOffset
            bindView.chart.notifyChanged()
        }

        if (auxiliaryShowList != this.auxiliaryTypeList) {
            // 副图指标改变了
            this.auxiliaryTypeList.clear()
            this.auxiliaryAllList = auxiliaryAllList
            initAuxiliaryChartSet()
            clearAuxiliaryChart()
            mChildChartFactories.forEach { (k, r) ->
                if (k < auxiliaryNum + 1) {
                    chartConfig.addChildCharts(r)
                }
            }

            bindView.chart.notifyChanged()
        }
    }

    /**
     * 价格类型转换
     */
    private fun getDefaultPriceType(priceType: Int): PriceType {
        // Maps a stored price type code to its PriceType. Codes not listed, the limit-price code
        // among them, give MARKET_PRICE.
        return if (priceType == PriceType.OPPONENT_PRICE.type) {
            PriceType.OPPONENT_PRICE
        } else if (priceType == PriceType.BUY_ONE_PRICE.type) {
            PriceType.BUY_ONE_PRICE
        } else if (priceType == PriceType.SELL_ONE_PRICE.type) {
            PriceType.SELL_ONE_PRICE
        } else if (priceType == PriceType.SUR_PRICE.type) {
            PriceType.SUR_PRICE
        } else if (priceType == PriceType.NEWEST_PRICE.type) {
            PriceType.NEWEST_PRICE
        } else if (priceType == PriceType.SUR_PRICE.type) {
            PriceType.SUR_PRICE
        } else {
            PriceType.MARKET_PRICE
        }
    }

    /**
     * Night palette for the header, price panel, order panels, indicator selectors, highlight box
     * and arrows. The chart background goes through chartConfig, and the keyboard is asked to
     * restyle too.
     */
    override fun initNightModeUI() {
        super.initNightModeUI()
        bindView.ivBack.setImageResource(R.mipmap.icon_back)
        bindView.tvTitle.setTextColor(getResColor(R.color.color_f2f2))
        bindView.tvCode.setTextColor(getResColor(R.color.color_6d81))
        bindView.rlTab.setBackgroundResource(R.color.color_2828)
        bindView.ivTabArrow.setImageResource(R.mipmap.icon_arrow_right_down_6767)
        bindView.ivSet.setImageResource(R.mipmap.icon_setting)
        chartConfig.setBackgroundColor(getResColor(R.color.color_020))
        bindView.includePrice.layoutChartPriceBg.setBackgroundResource(R.color.color_020)
        bindView.includePrice.tvSellPriceTx.setTextColor(getResColor(R.color.color_f2f2))
        bindView.includePrice.tvSellNum.setTextColor(getResColor(R.color.color_f2f2))
        bindView.includePrice.tvBuyPriceTx.setTextColor(getResColor(R.color.color_f2f2))
        bindView.includePrice.tvBuyNum.setTextColor(getResColor(R.color.color_f2f2))
        bindView.includePrice.tvPositionQtyTx.setTextColor(getResColor(R.color.color_f2f2))
        bindView.includePrice.tvPositionQty.setTextColor(getResColor(R.color.color_f2f2))
        bindView.includePrice.tvTotalQtyTx.setTextColor(getResColor(R.color.color_f2f2))
        bindView.includePrice.tvTotalQty.setTextColor(getResColor(R.color.color_f2f2))
        bindView.includePrice.layoutChartPriceLine1.setBackgroundResource(
            R.color.color_2828
        )
        bindView.includePrice.layoutChartPriceLine2.setBackgroundResource(
            R.color.color_2828
        )
        bindView.includePrice.layoutChartPriceLine3.setBackgroundResource(
            R.color.color_2828
        )
        bindView.includePrice.layoutChartPriceLine4.setBackgroundResource(
            R.color.color_2828
        )
        bindView.includePrice.layoutChartPriceLine5.setBackgroundResource(
            R.color.color_2828
        )
        bindView.includeOrder.layoutFlashOrderRoot.setBackgroundResource(
            R.color.color_2626
        )
        bindView.includeOrder.etNum.setTextColor(getResColor(R.color.color_f2f2))
        bindView.includeOrder.etNum.setHintTextColor(
            getResColor(
                R.color.color_f2f2
            )
        )
        bindView.includeOrder.etPrice.setTextColor(getResColor(R.color.color_f2f2))
        bindView.includeOrder.etPrice.setHintTextColor(
            getResColor(
                R.color.color_f2f2
            )
        )
        bindView.includeDrawLine.layoutDrawLine.setBackgroundResource(R.color.color_2626)
        bindView.includeDrawLine.etNum.setTextColor(getResColor(R.color.color_f2f2))
        bindView.includeDrawLine.etNum.setHintTextColor(
            getResColor(
                R.color.color_f2f2
            )
        )
        bindView.rlMasterType.setBackgroundResource(R.drawable.bg_rect_4747_2)
        bindView.rlAuxiliaryType1.setBackgroundResource(R.drawable.bg_rect_4747_2)
        bindView.rlAuxiliaryType2.setBackgroundResource(R.drawable.bg_rect_4747_2)
        bindView.rlAuxiliaryType3.setBackgroundResource(R.drawable.bg_rect_4747_2)
        bindView.rlAuxiliaryType4.setBackgroundResource(R.drawable.bg_rect_4747_2)
        bindView.ivMasterType.setImageResource(R.mipmap.triangle_down)
        bindView.ivAuxiliaryType1.setImageResource(R.mipmap.triangle_down)
        bindView.ivAuxiliaryType2.setImageResource(R.mipmap.triangle_down)
        bindView.ivAuxiliaryType3.setImageResource(R.mipmap.triangle_down)
        bindView.ivAuxiliaryType4.setImageResource(R.mipmap.triangle_down)
        bindView.tvMasterType.setTextColor(getResColor(R.color.color_f2f2))
        bindView.tvAuxiliaryType1.setTextColor(getResColor(R.color.color_f2f2))
        bindView.tvAuxiliaryType2.setTextColor(getResColor(R.color.color_f2f2))
        bindView.tvAuxiliaryType3.setTextColor(getResColor(R.color.color_f2f2))
        bindView.tvAuxiliaryType4.setTextColor(getResColor(R.color.color_f2f2))
        bindView.tvDraw.setTextColor(getResColor(R.color.color_ccc))
        bindView.ivDraw.setImageResource(R.mipmap.icon_draw_order)
        bindView.tvWarm.setTextColor(getResColor(R.color.color_ccc))
        bindView.ivWarm.setImageResource(R.mipmap.icon_warn)
        bindView.tvCollect.setTextColor(getResColor(R.color.color_ccc))
        bindView.ivCollect.setImageResource(R.mipmap.icon_collect)
        bindView.clFlashOrderBg.setBackgroundResource(R.color.color_1e1f)
        bindView.llHighlightInfo.setBackgroundResource(R.color.color_2828)
        bindView.tvHighlightHigh.setTextColor(getResColor(R.color.color_f2f2))
        bindView.tvHighlightLow.setTextColor(getResColor(R.color.color_f2f2))
        bindView.tvHighlightOpen.setTextColor(getResColor(R.color.color_f2f2))
        bindView.tvHighlightClose.setTextColor(getResColor(R.color.color_f2f2))
        bindView.tvHighlightChange.setTextColor(getResColor(R.color.color_f2f2))
        bindView.tvHighlightVolume.setTextColor(getResColor(R.color.color_f2f2))
        bindView.ivTriangleLeft.setImageResource(R.mipmap.icon_triangle_left)
        bindView.ivTriangleRight.setImageResource(R.mipmap.icon_triangle_right)
        safeKeyboard.updateUIByMode()
    }

    /**
     * White counterpart of initNightModeUI. Both set the same views, so a view restyled in one
     * method has a matching entry in the other.
     */
    override fun initWhiteModeUI() {
        super.initWhiteModeUI()
        bindView.ivBack.setImageResource(R.mipmap.icon_back_white)
        bindView.tvTitle.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.tvCode.setTextColor(UiUtil.getResColor(R.color.color_ddb5))
        bindView.rlTab.setBackgroundResource(R.color.color_f7f7)
        bindView.ivTabArrow.setImageResource(R.mipmap.icon_arrow_right_down_6767)
        bindView.ivSet.setImageResource(R.mipmap.icon_setting_white)
        chartConfig.backgroundColor = UiUtil.getResColor(R.color.white)
        bindView.includePrice.layoutChartPriceBg.setBackgroundResource(R.color.white)
        bindView.includePrice.tvSellPriceTx.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includePrice.tvSellNum.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includePrice.tvBuyPriceTx.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includePrice.tvBuyNum.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includePrice.tvPositionQtyTx.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includePrice.tvPositionQty.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includePrice.tvTotalQtyTx.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includePrice.tvTotalQty.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includePrice.layoutChartPriceLine1.setBackgroundResource(R.color.color_f2f2)
        bindView.includePrice.layoutChartPriceLine2.setBackgroundResource(R.color.color_f2f2)
        bindView.includePrice.layoutChartPriceLine3.setBackgroundResource(R.color.color_f2f2)
        bindView.includePrice.layoutChartPriceLine4.setBackgroundResource(R.color.color_f2f2)
        bindView.includePrice.layoutChartPriceLine5.setBackgroundResource(R.color.color_f2f2)
        bindView.includeOrder.layoutFlashOrderRoot.setBackgroundResource(R.color.color_E8E8)
        bindView.includeOrder.etNum.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includeOrder.etNum.setHintTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includeOrder.etPrice.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includeOrder.etPrice.setHintTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includeDrawLine.layoutDrawLine.setBackgroundResource(R.color.color_E8E8)
        bindView.includeDrawLine.etNum.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includeDrawLine.etNum.setHintTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.rlMasterType.setBackgroundResource(R.drawable.bg_rect_f2f2_2)
        bindView.rlAuxiliaryType1.setBackgroundResource(R.drawable.bg_rect_f2f2_2)
        bindView.rlAuxiliaryType2.setBackgroundResource(R.drawable.bg_rect_f2f2_2)
        bindView.rlAuxiliaryType3.setBackgroundResource(R.drawable.bg_rect_f2f2_2)
        bindView.rlAuxiliaryType4.setBackgroundResource(R.drawable.bg_rect_f2f2_2)
        bindView.ivMasterType.setImageResource(R.mipmap.triangle_down_white)
        bindView.ivAuxiliaryType1.setImageResource(R.mipmap.triangle_down_white)
        bindView.ivAuxiliaryType2.setImageResource(R.mipmap.triangle_down_white)
        bindView.ivAuxiliaryType3.setImageResource(R.mipmap.triangle_down_white)
        bindView.ivAuxiliaryType4.setImageResource(R.mipmap.triangle_down_white)
        bindView.tvMasterType.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.tvAuxiliaryType1.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.tvAuxiliaryType2.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.tvAuxiliaryType3.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.tvAuxiliaryType4.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.tvDraw.setTextColor(UiUtil.getResColor(R.color.color_474))
        bindView.ivDraw.setImageResource(R.mipmap.icon_draw_order_white)
        bindView.tvWarm.setTextColor(UiUtil.getResColor(R.color.color_474))
        bindView.ivWarm.setImageResource(R.mipmap.icon_warn_white)
        bindView.tvCollect.setTextColor(UiUtil.getResColor(R.color.color_474))
        bindView.ivCollect.setImageResource(R.mipmap.icon_collect_white)
        bindView.clFlashOrderBg.setBackgroundResource(R.color.color_faf)
        bindView.llHighlightInfo.setBackgroundResource(R.color.color_f2f2)
        bindView.tvHighlightHigh.setTextColor(UiUtil.getResColor(R.color.color_2828))
        bindView.tvHighlightLow.setTextColor(UiUtil.getResColor(R.color.color_2828))
        bindView.tvHighlightOpen.setTextColor(UiUtil.getResColor(R.color.color_2828))
        bindView.tvHighlightClose.setTextColor(UiUtil.getResColor(R.color.color_2828))
        bindView.tvHighlightChange.setTextColor(UiUtil.getResColor(R.color.color_2828))
        bindView.tvHighlightVolume.setTextColor(UiUtil.getResColor(R.color.color_2828))
        bindView.ivTriangleLeft.setImageResource(R.mipmap.icon_triangle_left_white)
        bindView.ivTriangleRight.setImageResource(R.mipmap.icon_triangle_right_white)
        safeKeyboard.updateUIByMode()
    }

    private fun initChartTab() {
        // 初始化分时和周期Tab
        tabAdapter.setOnItemClickListener { _, _, position ->
            tabList.forEachIndexed { index, any ->
                any.sel = index == position
            }
            tabAdapter.setList(tabList)
            cutChartType(position)
        }
    }

    /**
     * 切换分时周期index
     * @param position Tab Position
     */
    private fun cutChartType(position: Int) {
        // currentChartTabIndex becomes the tapped position in every case. With exactly seven
        // periods, tab 6 switches like any other tab. Otherwise it opens the minute pop-up, whose
        // choice sets chartType directly instead of reading the period list.
        currentChartTabIndex = position
        if (position == 6 /*1分钟周期*/) {
            if (chartPeriodCacheList.size == 7) {// 1分钟pop已经初始过了, 直接取周期集合
                resetChartData()
            } else {
                showMinPopWindows()
            }
        } else {
            resetChartData()
        }
    }

    /**
     * 根据分时或者周期, 赋值后初始化图表底部时间的类别, 并更新重置数据
     */
    private fun resetChartData() {
        // Unsubscribes with the old chartType before it is replaced, otherwise the old period's
        // channel would stay open. Clearing the entities and resetting the view model before
        // getChartData makes the reply replace the chart rather than extend it.
        viewModel.unSubscribeChart(exchangeIdList, contractIdList, chartType.subscribeType)
        chartType = chartPeriodCacheList[currentChartTabIndex]
        initTimeBarTypeByChartType()
        chartConfig.removeAllKEntity()
        viewModel.resetState()// 重置状态
        viewModel.setChartType(chartType)
        viewModel.getChartData { }
    }

    // Hooks the period, settings and chart-target pop-ups and the type selectors up to the chart.
    private fun initChartTargetPopWindow() {

        myMinPopWindows.apply {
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
                    tabAdapter.setList(tabList)

                    // The old period is unsubscribed before the new type is stored. The new type is
                    // stored before the time bar format is rebuilt, because that step reads this
                    // field. The entities are then cleared and the state reset before new data is
                    // requested, so bars from the two periods are never mixed.
                    viewModel.unSubscribeChart(
                        exchangeIdList,
                        contractIdList,
                        this@KLineChartFragment.chartType.subscribeType
                    )
                    this@KLineChartFragment.chartType = chartType
                    initTimeBarTypeByChartType()
                    chartConfig.removeAllKEntity()
                    viewModel.resetState()
                    viewModel.setChartType(chartType)
                    viewModel.getChartData {

                    }
                }
            })
        }

        myChartSetPopWindow.apply {
            // The settings pop-up reports the pane count, navigation codes and the draw-line
            // toggle; each listener below handles one of them.
            setAuxiliaryNumClickListener(object :
                ChartSetPopWindow.OnAuxiliaryNumClickListener {
                override fun click(num: Int) {
                    // For 1 to 4 panes, the height left after the extra K height, the time bar and
                    // one top margin per pane is split into num + 1 shares: one per pane and one
                    // for the K pane. With chart 1000 px, extra 300, time bar 60, margin 20 and
                    // num 2: 1000 - 300 - 60 - 40 = 600, so each pane gets 200 and the K pane 500.
                    auxiliaryNum = num
                    auxiliaryHeight = when (num) {
                        4 -> {
                            val allHeight = bindView.chart.height - kLineAddHeight - timeBarConfig.height - auxiliaryMarginTop * num
                            val bigNum = allHeight.toBigDecimal()
                            // Panes are rebuilt from slots 1 up to num, and selector rows beyond
                            // num are hidden, so the rows match the attached charts.
                            clearAuxiliaryChart()
                            mChildChartFactories.forEach {
                                if (it.key < num + 1) {
                                    chartConfig.addChildCharts(it.value)
                                }
                            }
                            bindView.apply {
                                rlAuxiliaryType2.visible()
                                rlAuxiliaryType3.visible()
                                rlAuxiliaryType4.visible()
                            }
                            // HALF_UP to whole pixels: 601 / 3 = 200.33 gives 200, and 602 / 3 =
                            // 200.67 gives 201.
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
                            // Counts outside 1 to 4 only change the height; the attached panes and
                            // the visible selector rows stay as they were.
                            val allHeight = bindView.chart.height - kLineAddHeight - timeBarConfig.height - auxiliaryMarginTop * num
                            allHeight.toBigDecimal().divide(
                                (num + 1).toBigDecimal(),
                                0,
                                RoundingMode.HALF_UP
                            )
                                .toInt()
                        }
                    }

                    // Every indicator config gets the same height, including ones not attached, so
                    // a later indicator swap in a slot needs no resize.
                    kChartConfig.height = auxiliaryHeight + kLineAddHeight
                    volumeChartConfig.height = auxiliaryHeight
                    macdChartConfig.height = auxiliaryHeight
                    kdjChartConfig.height = auxiliaryHeight
                    rsiChartConfig.height = auxiliaryHeight

                    bindView.chart.notifyChanged()
                    // Moves the selector rows to the new pane tops.
                    setAuxiliaryBtnLocation(auxiliaryHeight)
                }
            })
            setOnClickListener {
                // Codes 1, 3 and 4 open the period, master-indicator and auxiliary-indicator
                // screens; any other code does nothing here.
                when (it) {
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
                // Switches display of the drawn lines in the K chart, then redraws.
                kChartConfig.isShowDrawLine = it
                bindView.chart.notifyChanged()
            }
        }


        bindView.rlMasterType.onClick {
            showMasterChartTargetPopWindow()
        }
        bindView.rlAuxiliaryType1.onClick {
            // Each auxiliary selector records its slot in auxiliaryTypeIndex before opening the
            // shared pop-up, whose click handler reads it to know which slot to change.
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

        myMasterChartTargetPopWindow.apply {
            setClickListener(object : ChartTargetPopWindow.OnClickListener {
                override fun click(name: String, chartType: Int) {
                    // Only the chosen entry keeps sel. The K chart's index becomes the chosen
                    // master indicator, and its title is moved right by auxiliaryTitleXOffset.
                    masterAllTypeList.onEach {
                        it.sel = it.chartType == chartType
                    }
                    bindView.tvMasterType.text = name
                    kChartConfig.index = TargetUtil.getMasterChartTarget(chartType)

                    kChartConfig.index?.textMarginLeft = auxiliaryTitleXOffset
                    bindView.chart.notifyChanged()
                    myMasterChartTargetPopWindow.dismiss()
                }
            })
        }
        myAuxiliaryChartTargetPopWindow.apply {
            setClickListener(object : ChartTargetPopWindow.OnClickListener {
                override fun click(name: String, chartType: Int) {
                    // Selection flags live in one list shared by all four slots, so the pop-up
                    // marks the last choice made, whichever slot it came from.
                    auxiliaryAllList.onEach {
                        it.sel = it.chartType == chartType
                    }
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
                    // The chosen chartType must be a key in auxiliaryChartTargetList (1 to 4). Its
                    // factory replaces the one in the selected slot before the panes are rebuilt.
                    resetAuxiliaryChart(auxiliaryChartTargetList[chartType]!!)
                    bindView.chart.notifyChanged()
                    myAuxiliaryChartTargetPopWindow.dismiss()
                }
            })
        }
    }

    private fun resetAuxiliaryChart(chartFactory: AbsChildChartFactory<*>) {
        // mChildChartFactories is a LinkedHashMap, so factories are re-added in slot order 1 to 4,
        // after the K chart and time bar. The same factory may fill several slots.
        mChildChartFactories[auxiliaryTypeIndex] = chartFactory
        clearAuxiliaryChart()
        // Re-add only the auxiliary charts within the currently shown count
        for ((index, factory) in mChildChartFactories) {
            if (index < auxiliaryNum + 1) {
                chartConfig.addChildCharts(factory)
            }
        }
    }

    // Removes every child chart except the K chart and the time bar
    private fun clearAuxiliaryChart() {
        // Removal goes through the iterator, so the list can change while it is walked. Both kept
        // factories must already exist, which initStockChart ensures.
        val iterator = chartConfig.childChartFactories.iterator()
        while (iterator.hasNext()) {
            val factory = iterator.next()
            if (factory != kChartFactory!! && factory != timeBarFactory!!) {
                iterator.remove()
            }
        }
    }

    private fun initObserve() {
        viewModel.logoutLiveData.observe(this, {
            // A successful logout clears the user data, closes the connection, finishes every
            // activity and opens the login screen. toLoginLiveData delivering true starts that
            // logout.
            if (it?.data == "success") {
                UserCache.clearUserInfo()
                HttpManager.onClosing()
                FinishActivityManager.finishAll()
                navigate("/login/activity/login")
            }
        })

        viewModel.toLoginLiveData.observe(this, {
            if (it!!) {
                viewModel.logout { }
            }
        })

        viewModel.chartLiveData.observe(this, {
            // Each delivery first attaches this contract's stored draw lines. add true appends an
            // older page on the left; otherwise all candles are replaced. The chart channel is
            // subscribed only after the data is in, and even a null delivery enables the contract
            // arrows again.
            if (it != null) {
                bindView.rlMasterType.visible()
                bindView.rlAuxiliaryType1.visible()
                val drawLineList = DrawLineOrderManager.getDrawLineListById(contractId)
                bindView.chart.setDrawLineList(drawLineList)
                if (it.add) {
                    chartConfig.appendLeftKEntities(it.chart!!)
                    bindView.chart.notifyChanged()
                } else {
                    chartConfig.setKEntities(it.chart!!)
                    bindView.chart.notifyChanged()
                }
                viewModel.subscribeChart(exchangeIdList, contractIdList, chartType.subscribeType)
            }
            bindView.ivTriangleLeft.isEnabled = true
            bindView.ivTriangleRight.isEnabled = true
        })

        bindView.chart.setOrderPriceChangeListener(object :
            DrawLineView.OrderPriceChangeListener {
            override fun orderPriceChange(price: String) {
                // Dragging the line reports its price. In draw-line mode it becomes orderPrice and
                // fills the price input, whose watcher then switches to limit pricing when a hint
                // is shown.
                if (showDrawLine) {
                    orderPrice = price
                    bindView.includeOrder.etPrice.setText(orderPrice)
                }
            }

        })
    }

    private fun resetDrawLineView() {
        // Returns the draw panel to idle: the chart's line is hidden, its info is cleared (no
        // order id, side 0, no pending change), and the buttons take their idle backgrounds.
        bindView.chart.goneDrawLineView()
        bindView.chart.drawLineInfo.setOrderId("")
        bindView.chart.drawLineInfo.setOrderSide(0)
        bindView.chart.drawLineInfo.setChange(false)
        bindView.chart.goneDrawLineView()
        bindView.includeDrawLine.tvBuyType.setBackgroundResource(R.drawable.bg_rect_left_6162_4)
        bindView.includeDrawLine.tvSellType.setBackgroundResource(R.drawable.bg_rect_right_6162_4)
        bindView.includeDrawLine.tvDel.setBackgroundResource(R.drawable.bg_rect_3e3e_4)
        bindView.includeDrawLine.tvSave.setBackgroundResource(R.drawable.bg_rect_3e3e_4)
        bindView.includeDrawLine.tvAdd.setBackgroundResource(R.drawable.bg_rect_6162_4)
    }

    private fun initStockChart() {
        // The factories must exist before the maps and default children are set up. The chart
        // itself gets chartConfig only later, in MyOnGlobalLayoutListener, once its height is
        // known.
        initKChart()
        initVolumeChart()
        initTimeBar()
        initMacdChart()
        initKdjChart()
        initRsiChart()

        //保存指标图类型工厂
        auxiliaryChartTargetList[1] = volumeChartFactory!!
        auxiliaryChartTargetList[2] = macdChartFactory!!
        auxiliaryChartTargetList[3] = kdjChartFactory!!
        auxiliaryChartTargetList[4] = rsiChartFactory!!


        // 设置默认指标图
        chartConfig.addChildCharts(kChartFactory!!)
        // Together with the K chart just added, this gives the default layout of K chart, time bar
        // and one volume pane.
        chartConfig.addChildCharts(timeBarFactory!!)
        chartConfig.addChildCharts(volumeChartFactory!!)

        //设置缩放参数
        chartConfig.scaleFactorMax = 3f
        // Zoom stays between 1x and 3x; scrolling, smooth flinging and scaling are all on.
        chartConfig.scaleFactorMin = 1f
        chartConfig.setScrollSmoothly(true) //惯性滑动
        chartConfig.setScrollAble(true) //是否允许滚动
        chartConfig.setScaleAble(true) //是否允许缩放
        chartConfig.gridHorizontalLineCount = 4 //设置x轴的格子个数
        chartConfig.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLeftLoadMore() {
                // Reaching the left edge fetches the next older page. isChartRightEnd false makes
                // live bars be inserted rather than rebuilding the list.
                isChartRightEnd = false
                viewModel.getChartData { }
            }

            override fun onRightLoadMore() {
            }
        })
        //加载到最右边
        chartConfig.setOnLoadRightEndListener(object :
            OnLoadRightEndListener {
            override fun OnLoadRightEnd() {
                // Back at the right edge, new live bars rebuild and cap the list again.
                isChartRightEnd = true
            }
        })
        chartConfig.setOnDrawLineChangeListener(object : OnDrawLineChangeListener {
            // Called when the line's side or lot changes on the chart. The side buttons,
            // clickSideType and both lot inputs follow it, and change is set so save and delete
            // act.
            override fun onDrawLineChange(orderSide: Int, orderLot: String) {
                if (orderSide == SideType.BUY.type) {
                    bindView.includeDrawLine.tvBuyType.setBackgroundResource(R.drawable.bg_rect_left_ff8d_4)
                    bindView.includeDrawLine.tvSellType.setBackgroundResource(R.drawable.bg_rect_right_6162_4)
                    clickSideType = SideType.BUY
                } else {
                    bindView.includeDrawLine.tvBuyType.setBackgroundResource(R.drawable.bg_rect_left_6162_4)
                    bindView.includeDrawLine.tvSellType.setBackgroundResource(R.drawable.bg_rect_right_ff8d_4)
                    clickSideType = SideType.SELL
                }
                this@KLineChartFragment.orderLot = orderLot
                bindView.includeDrawLine.etNum.setText(orderLot)
                bindView.includeOrder.etNum.setText(orderLot)
                bindView.chart.drawLineInfo.setChange(true)
                bindView.includeDrawLine.tvDel.setBackgroundResource(R.drawable.bg_rect_a742_4)
                bindView.includeDrawLine.tvSave.setBackgroundResource(R.drawable.bg_rect_6162_4)
                bindView.includeDrawLine.tvAdd.setBackgroundResource(R.drawable.bg_rect_3e3e_4)
            }
        })

        // Runs after auxiliaryChartTargetList is filled, because initAuxiliaryChartSet looks
        // indicator codes up in it.
        initMasterChartSet()
        initAuxiliaryChartSet()

        //监听主图区域
        bindView.chart.viewTreeObserver.addOnGlobalLayoutListener(MyOnGlobalLayoutListener())
    }

    private fun initMasterChartSet() {
        // Appends visible entries to masterTypeList without clearing it, so callers clear it
        // first. The first visible entry is marked selected and titles the selector; at least one
        // visible entry is required for masterTypeList[0].
        for (bean in masterAllTypeList) {
            if (bean.isShow) {
                masterTypeList.add(bean)
            }
        }
        // Select the first visible master chart type by default
        masterTypeList.forEachIndexed { index, bean ->
            bean.isSel = index == 0
        }
        myMasterChartTargetPopWindow.setTitle(UiUtil.getResString(requireContext(), R.string.s_master_chart_pointer))
        myMasterChartTargetPopWindow.setData(masterTypeList)
        bindView.tvMasterType.text = masterTypeList[0].title
    }

    private fun initAuxiliaryChartSet() {
        // Same append-without-clear for the auxiliaries. All four slots start with the first
        // visible indicator's factory and title; for example, if VOL is hidden and MACD is first,
        // every slot shows MACD.
        auxiliaryAllList.forEach {
            if(it.isShow) auxiliaryTypeList.add(it)
        }
        auxiliaryTypeList.forEachIndexed {index, it-> it.sel = index == 0 }

        myAuxiliaryChartTargetPopWindow.setTitle(UiUtil.getResString(requireContext(),R.string.s_subgraph_index))
        myAuxiliaryChartTargetPopWindow.setData(auxiliaryTypeList)

        // 初始化子图表，默认全是第一个指标图表
        mChildChartFactories[1] = auxiliaryChartTargetList[auxiliaryTypeList[0].chartType]!!
        mChildChartFactories[2] = auxiliaryChartTargetList[auxiliaryTypeList[0].chartType]!!
        mChildChartFactories[3] = auxiliaryChartTargetList[auxiliaryTypeList[0].chartType]!!
        mChildChartFactories[4] = auxiliaryChartTargetList[auxiliaryTypeList[0].chartType]!!
        bindView.tvAuxiliaryType1.text = auxiliaryTypeList[0].title
        bindView.tvAuxiliaryType2.text = auxiliaryTypeList[0].title
        bindView.tvAuxiliaryType3.text = auxiliaryTypeList[0].title
        bindView.tvAuxiliaryType4.text = auxiliaryTypeList[0].title
    }

    private fun setAuxiliaryBtnLocation(kcharMarginTop: Int) {
        // Selector row n sits at n pane heights plus n top margins plus the time bar and the K
        // chart's extra height. With pane 200, time bar 60, margin 20 and extra 300, row 1 goes to
        // 580 and row 2 to 800.
        val timBarMargin = this.timeBarConfig.height
        val layoutParams1: ConstraintLayout.LayoutParams =
            bindView.rlAuxiliaryType1.layoutParams as ConstraintLayout.LayoutParams
        layoutParams1.topMargin= kcharMarginTop+timBarMargin + auxiliaryMarginTop+kLineAddHeight
        bindView.rlAuxiliaryType1.layoutParams=layoutParams1
        val layoutParams2: ConstraintLayout.LayoutParams =
            bindView.rlAuxiliaryType2.layoutParams as ConstraintLayout.LayoutParams
        layoutParams2.topMargin= kcharMarginTop*2+timBarMargin + auxiliaryMarginTop*2+kLineAddHeight
        bindView.rlAuxiliaryType2.layoutParams=layoutParams2
        val layoutParams3: ConstraintLayout.LayoutParams =
            bindView.rlAuxiliaryType3.layoutParams as ConstraintLayout.LayoutParams
        layoutParams3.topMargin= kcharMarginTop*3+timBarMargin + auxiliaryMarginTop*3+kLineAddHeight
        bindView.rlAuxiliaryType3.layoutParams=layoutParams3
        val layoutParams4: ConstraintLayout.LayoutParams =
            bindView.rlAuxiliaryType4.layoutParams as ConstraintLayout.LayoutParams
        layoutParams4.topMargin= kcharMarginTop*4+timBarMargin + auxiliaryMarginTop*4+kLineAddHeight
        bindView.rlAuxiliaryType4.layoutParams=layoutParams4

    }

    private fun initKChart() {
        // Creates the K chart factory, then sets the index line width, title offset, highlight
        // handling, top margin and left price axis.
        kChartFactory = KChartFactory(bindView.chart, kChartConfig)
        kChartConfig.run {
            // 指标画笔粗度
            indexStrokeWidth = DimensionUtil.dp2px(requireContext(), 0.5f)

            index?.run {
                // 指标标签左边距
                textMarginLeft = auxiliaryTitleXOffset
            }

            setOnHighlightListener(object : OnHighlightListener {

                override fun onHighlight(highlight: Highlight) {

                    val idx: Int = highlight.idx
                    val kEntities: List<IKEntity> = this@KLineChartFragment.chartConfig.kEntities
                    // Indexes outside the entity list are skipped, but the info box is still
                    // shown.
                    if (idx >= 0 && idx < kEntities.size) {
                        val kEntity: IKEntity = kEntities[idx]
                        if (kChartType is KChartConfig.KChartType.LINE || kChartType is KChartConfig.KChartType.MOUNTAIN) {
                            val closePrice: Float = kEntity.getClosePrice()
                            val end_price: String = UiUtil.getResString(requireContext(),R.string.s_price) + ":" + NumberFormatUtil.formatPrice(closePrice)
                            val lastIdx: Int? = bindView.chart.findFirstNotEmptyKEntityIdxInDisplayArea()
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
                            // For candle styles the box shows open, close, high and low, the
                            // change from this bar's open to its close, and the volume.
                            val openPriceStr: String =
                                UiUtil.getResString(requireContext(),R.string.s_opening_price) + ":" + NumberFormatUtil.formatPrice(kEntity.getOpenPrice())
                            val closePriceStr: String =
                                UiUtil.getResString(requireContext(),R.string.s_spj) + ":" + NumberFormatUtil.formatPrice(kEntity.getClosePrice())
                            val highPriceStr: String =
                                UiUtil.getResString(requireContext(),R.string.s_high_price) + ":" + NumberFormatUtil.formatPrice(kEntity.getHighPrice())
                            val lowPriceStr: String =
                                UiUtil.getResString(requireContext(),R.string.s_low_price) + ":" + NumberFormatUtil.formatPrice(kEntity.getLowPrice())
                            val turnover: String = UiUtil.getResString(requireContext(),R.string.s_price_limit) + ":" + UiUtil.formatChangeRatio(
                                kEntity.getClosePrice(),
                                kEntity.getOpenPrice()
                            )
                            val offsetAmount: String =
                                UiUtil.getResString(requireContext(),R.string.s_trade_volume) + ":" + UiUtil.formatVolume(kEntity.getVolume())
                            bindView.tvHighlightOpen.text = openPriceStr
                            bindView.tvHighlightClose.text = closePriceStr
                            bindView.tvHighlightHigh.text = highPriceStr
                            bindView.tvHighlightLow.text = lowPriceStr
                            bindView.tvHighlightVolume.text = offsetAmount
                            bindView.tvHighlightChange.text = turnover


                        }
                    }
                    bindView.llHighlightInfo.visible()}

                override fun onHighlightBegin() {
                }

                override fun onHighlightEnd() {
                    // Ending the highlight hides the info box again.
                    bindView.llHighlightInfo.gone()
                }
            })

            marginTop = auxiliaryMarginTop


            // Left axis price labels use NumberFormatUtil.formatPrice, the same formatter as the
            // highlight box.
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
        // Volume pane; its highlight label truncates the value to Long before UiUtil.formatVolume.
        volumeChartFactory = VolumeChartFactory(bindView.chart, volumeChartConfig)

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
        timeBarFactory = TimeBarFactory(bindView.chart, timeBarConfig)
        // Time axis styling. updateContractInfo sets labelTextSize again from the same
        // showChartXTime setting.
        timeBarConfig.run {
            // 高亮线时间标签区域背景色
            highlightLabelBgColor = UiUtil.getResColor(R.color.color_a3a3)
            // 画笔颜色
            labelTextColor = UiUtil.getResColor(R.color.color_e51d)
            labelTextSize = if (showChartXTime) 11f.dp2px else 0f
        }
    }

    private fun initTimeBarTypeByChartType() {
        // Time axis granularity follows the selected candle period
        when (chartType) {
            // Axis granularity by period: M15 uses OneMinute, H4 uses Hour, S15 uses OneMinuteSec,
            // and D1, W1 and MN1 fall to Year.
            ChartType.M1, ChartType.M3, ChartType.M5, ChartType.M10, ChartType.M15, ChartType.M30 ->
                timeBarConfig.type = TimeBarConfig.Type.OneMinute()

            ChartType.H1, ChartType.H2, ChartType.H4 ->
                timeBarConfig.type = TimeBarConfig.Type.Hour()

            ChartType.S15 ->
                timeBarConfig.type = TimeBarConfig.Type.OneMinuteSec()

            else ->
                timeBarConfig.type = TimeBarConfig.Type.Year()
        }
    }

    private fun initMacdChart() {
        // The MACD, KDJ and RSI panes share the pane top margin, the title offset and one
        // highlight label style.
        macdChartFactory = MacdChartFactory(bindView.chart, macdChartConfig)
        macdChartConfig.marginTop = auxiliaryMarginTop
        macdChartConfig.index?.textMarginLeft = auxiliaryTitleXOffset
        val macdHighlightLabelLeftColor = UiUtil.getResColor(com.example.lib_main.R.color.color_a3a3)
        macdChartConfig.highlightLabelLeft =
            HighlightLabelConfig(
                macdHighlightLabelLeftColor,
                padding = DimensionUtil.dp2px(requireContext(), 5f),
                textSize = DimensionUtil.sp2px(requireContext(), 10f)
            )
    }

    private fun initKdjChart() {
        // Same setup as initMacdChart, for the KDJ pane.
        kdjChartFactory = KdjChartFactory(bindView.chart, kdjChartConfig)
        kdjChartConfig.marginTop = auxiliaryMarginTop
        kdjChartConfig.index?.textMarginLeft = auxiliaryTitleXOffset
        val kdjHighlightLabelLeftColor =
            UiUtil.getResColor(com.example.lib_main.R.color.color_a3a3)
        kdjChartConfig.highlightLabelLeft =
            HighlightLabelConfig(
                kdjHighlightLabelLeftColor,
                padding = DimensionUtil.dp2px(requireContext(), 5f),
                textSize = DimensionUtil.sp2px(requireContext(), 10f)
            )
    }

    private fun initRsiChart() {
        // Same setup as initMacdChart, for the RSI pane.
        rsiChartFactory = RsiChartFactory(bindView.chart, rsiChartConfig)
        rsiChartConfig.marginTop = auxiliaryMarginTop
        rsiChartConfig.index?.textMarginLeft = auxiliaryTitleXOffset
        val rsiHighlightLabelLeftColor =
            UiUtil.getResColor(com.example.lib_main.R.color.color_a3a3)
        rsiChartConfig.highlightLabelLeft =
            HighlightLabelConfig(
                rsiHighlightLabelLeftColor,
                padding = DimensionUtil.dp2px(requireContext(), 5f),
                textSize = DimensionUtil.sp2px(requireContext(), 10f)
            )
    }

    private fun initPriceInfo(lastPrice: String, changeValue: String, changeRate: String) {
        // Both views are coloured by comparing the last price with the previous close. The change
        // view shows the rate passed through formatPrice2, with a percent sign added.
        setTxColorByPrice(lastPrice, bindView.includePrice.tvLastPrice)
        setTxColorByPrice(lastPrice, bindView.includePrice.tvChange)
        bindView.includePrice.tvLastPrice.text = lastPrice.formatPrice()
        bindView.includePrice.tvChange.text = changeRate.formatPrice2() + "%"
    }

    private fun initKeyBoard() {
        // The view tag picks the keyboard layout for each input: a lot layout for the two lot
        // fields, a price layout for the price field.
        bindView.includeOrder.etNum.setTag(com.example.lib_main.R.id.edit_keyboard_type, KeyboardType.NUM)
        bindView.includeOrder.etPrice.setTag(com.example.lib_main.R.id.edit_keyboard_type, KeyboardType.PRICE)
        bindView.includeDrawLine.etNum.setTag(com.example.lib_main.R.id.edit_keyboard_type, KeyboardType.NUM)

        safeKeyboard.putEditText(bindView.includeOrder.etNum)
        safeKeyboard.putVibrateEdit(bindView.includeOrder.etNum)
        safeKeyboard.putEditText(bindView.includeOrder.etPrice)
        safeKeyboard.putVibrateEdit(bindView.includeOrder.etPrice)
        safeKeyboard.putEditText(bindView.includeDrawLine.etNum)
        safeKeyboard.putVibrateEdit(bindView.includeDrawLine.etNum)

        safeKeyboard.setOnKeyClickListener { key, primaryCode ->
            when (key) {
                // Each price-type key sets orderType, expireType and priceType together, then
                // replaces any typed price with a hint naming the type. Only market pricing uses
                // MARKET with IOC.
                KeyType.Opponent.type -> { // 对手价
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.OPPONENT_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_opponent)) // 对手价
                }

                KeyType.BuyOne.type -> { // 买一价
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.BUY_ONE_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_buy_one))
                }

                KeyType.SellOne.type -> { // 卖一价
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.SELL_ONE_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_sell_one))
                }

                KeyType.SurPrice.type -> { // 排队价
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.SUR_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_sur_price))
                }

                KeyType.MarketPrice.type -> { // 市价
                    orderType = OrderType.MARKET
                    expireType = ExpireType.IOC.type
                    priceType = PriceType.MARKET_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_market_price))
                }

                KeyType.Newest.type -> { // 最新价
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.NEWEST_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_newest))
                }

                KeyType.Speediness.type -> { // 即时价
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.SPEEDINESS_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_speediness))
                }

                KeyType.PricePlus.type -> { // 加价
                    // Works only while a typed limit price is active: adds one tick, so 100.5 with
                    // tick 0.5 becomes 101.0.
                    if (priceType == PriceType.LIMIT_PRICE && orderPrice.isNotEmpty()) {
                        orderPrice = BigDecimal(orderPrice).add(BigDecimal(tickSize)).toString()
                        updatePrice(orderPrice, KeyType.PricePlus.type)
                    }
                }

                KeyType.PriceMinus.type -> { // 减价
                    // Subtracts a tick only while the price is above one tick: 1.0 with tick 0.5
                    // becomes 0.5, and 0.5 stays.
                    if (priceType == PriceType.LIMIT_PRICE && orderPrice.isNotEmpty() && orderPrice.toDouble() > tickSize!!.toDouble()) {
                        orderPrice = BigDecimal(orderPrice).subtract(BigDecimal(tickSize)).toString()
                        updatePrice(orderPrice, KeyType.PriceMinus.type)
                    }
                }

                KeyType.NumPlus.type -> { // 加数量
                    // Lots step by one; both lot inputs are refreshed through updatePrice.
                    if (orderLot.isNotEmpty()) {
                        orderLot = BigDecimal(orderLot).add(BigDecimal(1)).toString()
                        updatePrice(orderLot, KeyType.NumPlus.type)
                    }
                }

                KeyType.NumMinus.type -> { // 减数量
                    // Minus stops at 1: "2" becomes "1", and "1" stays.
                    if (orderLot.isNotEmpty() && orderLot.toInt() > 1) {
                        orderLot = BigDecimal(orderLot).subtract(BigDecimal(1)).toString()
                        updatePrice(orderLot, KeyType.NumMinus.type)
                    }
                }
            }
        }
    }

    private fun initEditListener() {
        // Each lot watcher falls back to the contract default when the input is emptied, then
        // pushes the lot into the chart's line info, so the line label follows whichever panel was
        // edited.
        bindView.includeOrder.etNum.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val orderLot = s.toString().trim()
                this@KLineChartFragment.orderLot = orderLot.ifEmpty {
                    contractInfoBean.orderDefaultNum
                }
                bindView.chart.drawLineInfo.orderLot = this@KLineChartFragment.orderLot
                bindView.chart.updateDrawLineInfo()
            }
        })

        bindView.includeOrder.etPrice.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // orderPrice takes the typed text on every change. Empty text with no hint resets
                // to market pricing. Typed text while a hint is shown switches to limit pricing
                // with DAY expiry, and the buy/sell buttons show the typed text.
                val inputTx = s.toString().trim()
                val hintTx = bindView.includeOrder.etPrice.hint.toString().trim()


                orderPrice = s.toString().trim()
                if (inputTx.isEmpty() && hintTx.isEmpty()) resetOrderInfo()
                else {
                    if (inputTx.isNotEmpty() && hintTx.isNotEmpty()) {
                        orderType = OrderType.LIMIT
                        priceType = PriceType.LIMIT_PRICE
                        expireType = ExpireType.DAY.type
                    }
                    bindView.includeOrder.tvBuyTx.text = inputTx
                    bindView.includeOrder.tvSellTx.text = inputTx
                }
            }
        })

        bindView.includeDrawLine.etNum.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val orderLot = s.toString().trim()
                this@KLineChartFragment.orderLot = orderLot.ifEmpty {
                    contractInfoBean.orderDefaultNum
                }
                bindView.chart.drawLineInfo.orderLot = this@KLineChartFragment.orderLot
                bindView.chart.updateDrawLineInfo()
            }
        })
    }

    // Wires the open/close buttons and the confirmation popups of the order panel
    private fun initOrder() {
        bindView.includeOrder.rlBuy.onClick {
            // Buy and sell open a position. The price comes from calculateOrderPrice for the side
            // and is snapped to the tick, and the confirmation text is built from the same fields
            // createOrder sends.
            clickSideType = SideType.BUY
            tradeType = TradeType.OPEN
            orderPrice = calculateOrderPrice(clickSideType.type)
            formatOrderPrice()
            val msg = getOrderHint()
            tradeHintPopWindow.setHint(msg)
            // Set before showTradeHint, which may call createOrder at once when hints are off.
            createOrderType = 1
            showTradeHint()
        }

        bindView.includeOrder.rlSell.onClick {
            clickSideType = SideType.SELL
            tradeType = TradeType.OPEN
            orderPrice = calculateOrderPrice(clickSideType.type)
            formatOrderPrice()
            val msg = getOrderHint()
            tradeHintPopWindow.setHint(msg)
            createOrderType = 1
            showTradeHint()
        }

        bindView.includeOrder.llCloseAPosition.onClick {
            // The single close button closes whatever side updateCloseOutPositionNum found: a buy
            // position is closed by selling, a sell position by buying. With side -1 the tap does
            // nothing.
            if (currentPositionSide == SideType.BUY_MARKET.type || currentPositionSide == SideType.BUY_LIMIT.type) {
                closeAPositionSellClick()

            } else if (currentPositionSide == SideType.SELL_MARKET.type || currentPositionSide == SideType.SELL_LIMIT.type) {
                closeAPositionBuyClick()
            }
        }

        bindView.includeOrder.llCloseAPositionBuy.onClick {
            closeAPositionBuyClick()
        }
        bindView.includeOrder.llCloseAPositionSell.onClick {
            closeAPositionSellClick()
        }

        // Each confirmation pop-up runs its own request when accepted: create, modify or cancel.
        tradeHintPopWindow.setClickListener(object : TradeHintPopWindow.OnClickListener {
            override fun click() {
                createOrder()
            }
        })

        tradeModifyPopWindow.setClickListener(object : TradeHintPopWindow.OnClickListener {
            override fun click() {
                modifyOrder()
            }
        })

        tradeCancelPopWindow.setClickListener(object : TradeHintPopWindow.OnClickListener {
            override fun click() {
                cancelOrder()
            }
        })
    }

    private fun closeAPositionBuyClick() {
        // Close actions reuse the open flow with tradeType CLOSE, which also flips the book side
        // in opponent and sur pricing. createOrderType keeps its previous value.
        clickSideType = SideType.BUY

        tradeType = TradeType.CLOSE

        orderPrice = calculateOrderPrice(clickSideType.type)
        formatOrderPrice()
        val msg = getOrderHint()
        tradeHintPopWindow.setHint(msg)
        showTradeHint()
    }

    private fun closeAPositionSellClick() {
        clickSideType = SideType.SELL
        tradeType = TradeType.CLOSE
        orderPrice = calculateOrderPrice(clickSideType.type)
        formatOrderPrice()
        val msg = getOrderHint()
        tradeHintPopWindow.setHint(msg)
        showTradeHint()
    }

    private fun getOrderHint(): String {
        // Confirmation text with a blank line between fields: contract, side, open/close, order
        // type and lots. The price is added after the lots only when pricing is not market.
        var hint =
            UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_contract_name) + ":  " + contractInfoBean.getName() + "\n\n" +
                    UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_deal) + ":  " + UiUtil.getSideType(requireContext(),clickSideType.type) + "\n\n" +
                    UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_kai_ping) + ":  " + UiUtil.getTradeType(requireContext(),tradeType.type) + "\n\n" +
                    UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_order_type) + ":  " + UiUtil.getOrderType(requireContext(),orderType.type) +   "\n\n" +
                    UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_amount) + ":  " + orderLot
        if (priceType != PriceType.MARKET_PRICE) {
            hint += "\n\n" + UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_price) + ":  " + orderPrice.formatPrice()
        }

        return hint
    }

    private fun showTradeHint() {
        // A limit order priced "0" means a needed quote has not arrived, for example no book yet,
        // so the user is told and nothing is sent. With hints off, the order goes out without a
        // dialog.
        if (orderType == OrderType.LIMIT && orderPrice == "0") {
            toast(UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_no_offer_at_present))
            return
        }
        if (showTradeHintPop) {
            XPopup.Builder(context).hasShadowBg(false).isTouchThrough(true).isCenterHorizontal(true)
                .asCustom(tradeHintPopWindow).show()
        } else {
            createOrder()
        }
    }

    private fun showTradeModifyHint() {
        // Modify uses the same hint setting, without the price check.
        if (showTradeHintPop) {
            XPopup.Builder(context).hasShadowBg(false).isTouchThrough(true).isCenterHorizontal(true)
                .asCustom(tradeModifyPopWindow).show()
        } else {
            modifyOrder()
        }
    }

    private fun showTradeCancelHint() {
        // Cancel follows the same pattern, with operateOrderId set by the draw-line delete
        // handler.
        if (showTradeHintPop) {
            XPopup.Builder(context).hasShadowBg(false).isTouchThrough(true).isCenterHorizontal(true)
                .asCustom(tradeCancelPopWindow).show()
        } else {
            cancelOrder()
        }
    }

    private fun formatOrderPrice() {
        // Snaps limit prices to the tick grid with HALF_UP: 100.3 with tick 0.5 is 200.6 ticks,
        // rounded to 201, so 100.5. A price at or below one tick becomes the tick. Market orders
        // and the "0" placeholder pass through unchanged.
        if (orderType != OrderType.LIMIT || orderPrice == "0") {
            return
        }

        val price = BigDecimal(orderPrice)
        val pricePer = BigDecimal(tickSize)
        if (price > pricePer) {
            orderPrice =
                NumberFormatUtil.format0(price.divide(pricePer, 0, RoundingMode.HALF_UP).multiply(pricePer).toDouble())
        } else {
            orderPrice = tickSize
        }
    }

    private fun calculateOrderPrice(type: Int): String {
        return when (priceType) {
            // Opponent pricing takes the opposite side of the book: an opening buy takes the ask
            // and a closing buy the bid; sells mirror that.
            PriceType.OPPONENT_PRICE -> {
                if (type == SideType.BUY.type) {
                    if (tradeType == TradeType.OPEN) askPrice else bidPrice
                } else {
                    if (tradeType == TradeType.OPEN) bidPrice else askPrice
                }
            }
            PriceType.BUY_ONE_PRICE -> bidPrice
            PriceType.SELL_ONE_PRICE -> askPrice
            PriceType.SUR_PRICE -> {
                // Sur pricing needs both sides of the book and returns "0" otherwise. It offsets
                // by tick × orderDefaultSup: with tick 0.5, sup 2 and ask 100, an opening buy is
                // priced 101.0, and an opening sell is the bid minus 1.0.
                if (askPrice == "0" || bidPrice == "0") {
                    return "0"
                }
                val ask = BigDecimal(askPrice)
                val bid = BigDecimal(bidPrice)
                val tick = BigDecimal(tickSize)
                val multip = tick.multiply(BigDecimal(contractInfoBean.orderDefaultSup))
                when (type) {
                    SideType.BUY.type -> {
                        if (tradeType == TradeType.OPEN) ask.add(multip).toString()
                        else bid.add(multip).toString()
                    }
                    else -> {
                        if (tradeType == TradeType.OPEN) bid.subtract(multip).toString()
                        else ask.subtract(multip).toString()
                    }
                }
            }
            // Market, newest and speediness pricing all use the last traded price. Limit pricing
            // falls to else and keeps the typed orderPrice.
            PriceType.MARKET_PRICE -> lastPrice
            PriceType.NEWEST_PRICE -> lastPrice
            PriceType.SPEEDINESS_PRICE -> lastPrice
            else -> orderPrice
        }
    }

    private fun createOrder() {
        // Builds the fastjson request from contract identifiers, lots and the open/close flag.
        // Limit orders add the price and a limit type code for the side; others get a market type
        // code. The callback is empty.
        val json = JSONObject()
        json["exchange_no"] = contractInfoBean.getExchangeNo()
        json["commodity_type"] = contractInfoBean.getInstrumentType()
        json["commodity_no"] = contractInfoBean.getInstrumentNo()
        json["contract_no"] = contractInfoBean.getContractNo()
        json["volume"] = orderLot
        json["flag"] = tradeType.type
        when (orderType) {
            OrderType.LIMIT -> {
                json["price"] = orderPrice
                when (clickSideType.type) {
                    SideType.BUY.type -> json["type"] = SideType.BUY_LIMIT.type
                    else -> json["type"] = SideType.SELL_LIMIT.type
                }
            }
            else -> {
                when (clickSideType.type) {
                    SideType.BUY.type -> json["type"] = SideType.BUY_MARKET.type
                    else -> json["type"] = SideType.SELL_MARKET.type
                }
            }
        }
        viewModel.createOrder(json, {})
    }

    private fun cancelOrder() {
        // Cancels the order in operateOrderId; the callback is empty.
        viewModel.cancelOrder(operateOrderId) {}
    }

    private fun modifyOrder() {
        // Only id, lots and price are sent, taken from operateOrderId, orderLot and the snapped
        // orderPrice.
        val json = JSONObject()
        json["order_sys_id"] = operateOrderId
        json["volume"] = orderLot
        json["price"] = orderPrice
        viewModel.modifyOrder(json) {}
    }

    private fun resetOrderInfo() {
        // Back to market pricing with IOC. The price input and both buttons show the market-price
        // label, and orderPrice becomes empty.
        orderType = OrderType.MARKET
        priceType = PriceType.MARKET_PRICE
        expireType = ExpireType.IOC.type
        orderPrice = ""
        bindView.includeOrder.etPrice.setHint(UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_market_price))
        setTradeText(UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_market_price))
    }

    private fun setEditHint(str: String) {
        // Clearing the text fires the price watcher while the old hint is still set. setTradeText
        // runs last, so it overwrites whatever the watcher wrote into the buttons.
        orderPrice = ""
        bindView.includeOrder.etPrice.setText("")
        bindView.includeOrder.etPrice.setHint(str)
        setTradeText(str)
    }

    private fun setEditPriceText(str: String) {
        // Moves the cursor to the end so the keyboard keeps typing after the new value.
        bindView.includeOrder.etPrice.setText(str)
        bindView.includeOrder.etPrice.setSelection(str.length)
    }

    private fun setNumPriceText(str: String) {
        // Both lot inputs get the value; each watcher then writes it to orderLot and to the line
        // info.
        bindView.includeOrder.etNum.setText(str)
        bindView.includeOrder.etNum.setSelection(str.length)
        bindView.includeDrawLine.etNum.setText(str)
        bindView.includeDrawLine.etNum.setSelection(str.length)
    }

    private fun setTradeText(str: String) {

        bindView.includeOrder.tvBuyTx.text = str + UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_market_buy)
        bindView.includeOrder.tvSellTx.text = str + UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_market_sell)
    }

    private fun updatePrice(str: String, type: Int) {
        // Price keys update the price input and the button texts; lot keys update both lot inputs.
        when (type) {
            KeyType.PricePlus.type, KeyType.PriceMinus.type -> {
                setEditPriceText(str)
                setTradeText(str)
            }
            KeyType.NumPlus.type, KeyType.NumMinus.type -> setNumPriceText(str)
        }
    }

    /**
     * 根据价格设置文字颜色
     */
    private fun setTxColorByPrice(price: String, view: TextView) {
        val preClose = contractInfoBean.preClosingPrice
        // Without a previous close the colour is left as it is. In red-rises mode with previous
        // close 100, 101 gets up_color, 99 down_color and 100 equal_color; the other mode swaps
        // the first two.
        if (preClose.isNotEmpty()) {
            when {
                price.toDouble() > preClose.toDouble() -> {
                    if (risesAndFallsMode == "red_rises_and_green_falls") {
                        view.setTextColor(UiUtil.getResColor(R.color.up_color))
                    } else {
                        view.setTextColor(UiUtil.getResColor(R.color.down_color))
                    }
                }
                price.toDouble() < preClose.toDouble() -> {
                    if (risesAndFallsMode == "red_rises_and_green_falls") {
                        view.setTextColor(UiUtil.getResColor(R.color.down_color))
                    } else {
                        view.setTextColor(UiUtil.getResColor(R.color.up_color))
                    }
                }
                else -> {
                    view.setTextColor(UiUtil.getResColor(R.color.equal_color))
                }
            }
        }
    }

    /**
     * 持仓数量
     * 根据合约获取持仓单。
     */
    private fun initPositionCount() {
        // Only positions whose exchangeNo + instrumentNo + contractNo equals the current
        // contract's are counted. Sell-side positions add to positionBuyNum and the rest to
        // positionSellNum; one sell of 2 and one buy of 3 give 2 and 3.
        val contractCode =
            contractInfoBean.run { exchangeNo + instrumentNo + contractNo }
        positionBuyNum = 0
        positionSellNum = 0
        positionDetailList.forEach {
            if (contractCode == it.run { exchangeNo + instrumentNo + contractNo }) {
                val openLot = BigDecimal(it.openLot)
                if (it.side == SideType.SELL_MARKET.type || it.side == SideType.SELL_LIMIT.type) {
                    positionBuyNum += openLot.toInt()
                } else {
                    positionSellNum += openLot.toInt()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage) {
        // Runs on the main thread. Each message is parsed once into WebsocketBean for its event
        // name, then again into the bean for that event.
        val obj = event.msg as String
        val wsBean = GsonUtil.gson.fromJson(obj, WebsocketBean::class.java)
        val bean: StockBean.Data
        when (wsBean?.event) {
            WebSocketEvent.POSITION.event -> {
                // Positions arrive one per message, and a message without data ends the batch. The
                // first message after a finished batch clears the list, so each batch replaces the
                // last one; the end message recounts the lots and refreshes the close labels.
                val positionOrderBean =
                    GsonUtil.gson.fromJson(obj, WsPositionEventBean::class.java).data
                if (!isFirstPosition) {
                    positionDetailList.clear()
                    isFirstPosition = true
                }
                if (null != positionOrderBean) {
                    val positionDetailBean = PositionDetail()
                    positionDetailBean.openLot = positionOrderBean.volume
                    positionDetailBean.openPrice = positionOrderBean.price
                    positionDetailBean.side = positionOrderBean.type
                    positionDetailBean.exchangeNo = positionOrderBean.exchange_no
                    positionDetailBean.instrumentNo = positionOrderBean.commodity_no
                    positionDetailBean.contractNo = positionOrderBean.contract_no
                    positionDetailBean.instrumentType = positionOrderBean.commodity_type
                    positionDetailBean.contractCode =
                        positionOrderBean.commodity_no + positionOrderBean.contract_no
                    positionDetailList.add(positionDetailBean)
                } else {
                    initPositionCount()
                    updateCloseOutPositionNum()
                    isFirstPosition = false
                }
            }
            WebSocketEvent.ORDERS.event -> {
                // Orders use the same batch pattern. Only submitted, accepted or queued orders are
                // kept, and at the end of a batch they become the working orders whose lines are
                // drawn for this contract.
                val wsOrdersEventBean =
                    GsonUtil.gson.fromJson(obj, WsOrdersEventBean::class.java).data
                if (!isFirstOrder) {
                    orderDetailList.clear()
                    isFirstOrder = true
                }
                if (null != wsOrdersEventBean) {
                    val orderBean = OrderBean()
                    orderBean.id = wsOrdersEventBean.order_sys_id
                    orderBean.contractCode =
                        wsOrdersEventBean.commodity_no + wsOrdersEventBean.contract_no
                    orderBean.exchangeNo = wsOrdersEventBean.exchange_no
                    orderBean.instrumentNo = wsOrdersEventBean.commodity_no
                    orderBean.contractNo = wsOrdersEventBean.contract_no
                    orderBean.orderPrice = wsOrdersEventBean.price
                    orderBean.side = wsOrdersEventBean.type
                    // The numeric state becomes the character with that code, which is the form
                    // used to compare with the OrderStatus types.
                    orderBean.orderStatus = wsOrdersEventBean.order_state.toInt().toChar().toString()
                    orderBean.orderLot = wsOrdersEventBean.volume
                    orderBean.executeLot = wsOrdersEventBean.order_match_qty
                    orderBean.orderTime = wsOrdersEventBean.insert_time
                    if (orderBean.orderStatus == OrderStatus.SUBMIT.type ||
                        orderBean.orderStatus == OrderStatus.ACCEPT.type ||
                        orderBean.orderStatus == OrderStatus.QUEUED.type
                    ) {
                        orderDetailList.add(orderBean)
                    }
                } else {
                    isFirstOrder = false
                    //挂单即画线的线
                    DrawLineOrderManager.setWorkingOrders(orderDetailList)
                    bindView.chart.setDrawLineList(DrawLineOrderManager.getDrawLineListById(contractId))
                }
            }
        }

        when (event.msgId) {
            WebSocketEvent.OPEN.event -> {
                // When the socket opens, quote and book are subscribed again, but only while the
                // activity is showing.
                if (isActivityShow()) {
                    subscribe()
                }
            }
            WebSocketEvent.QUOTE.event -> {
                // Quotes are matched on the same key format as contractSubId. The rate is (last -
                // previous close) / previous close to five decimals, times 100: last 105 and
                // previous close 100 give 0.05000, then 5.00000.
                val wsStockBean = GsonUtil.gson.fromJson(obj, StockBean::class.java)
                if (!wsStockBean.data.isNullOrEmpty()) {
                    bean = wsStockBean.data!![0]
                    val quoteKey = "${contractInfoBean.instrumentNo}${contractInfoBean.exchangeNo}_${contractInfoBean.contractNo}"
                    if (wsStockBean.symbol == quoteKey) {
                        lastPrice = bean.last_price
                        contractInfoBean.preClosingPrice = bean.pre_close_price
                        val tradePrice = BigDecimal(bean.last_price)
                        val preClosePrice = BigDecimal(bean.pre_close_price)
                        val hundred = BigDecimal(100)
                        val changeValue = tradePrice.subtract(preClosePrice).toString()
                        val changePercentage =
                            tradePrice.subtract(preClosePrice).divide(preClosePrice, 5, RoundingMode.HALF_UP).multiply(hundred).toString()
                        initPriceInfo(bean.last_price, changeValue, changePercentage)
                        bindView.includePrice.tvTotalQty.text = bean.volume
                        bindView.includePrice.tvPositionQty.text = bean.open_interest
                        // Position counts are recomputed on the IO dispatcher. collect runs back
                        // in lifecycleScope's main context, where the labels are updated.
                        lifecycleScope.launch {
                            flow {
                                initPositionCount()
                                emit(Unit)
                            }
                                .flowOn(Dispatchers.IO)
                                .catch { it.printStackTrace() }
                                .collect {
                                    updateCloseOutPositionNum()
                                }
                        }
                        //可开手数
                        lifecycleScope.launch {
                            // Openable lot counts are computed on IO and shown through
                            // OrderNumCollector; errors go to onOrderNumsError.
                            flow<OrderNums> { emitOrderNums(this@KLineChartFragment) }
                                .flowOn(Dispatchers.IO)
                                .catch { onOrderNumsError(it) }
                                .collect(OrderNumCollector(this@KLineChartFragment))
                        }
                    }
                }
            }
            WebSocketEvent.BOOK.event -> {
                val bookEventBean = GsonUtil.gson.fromJson(obj, WsBookEventBean::class.java)
                // Only books for contractSubId are used. Bid and ask are stored in any case, but
                // the panel shows them only once a previous close is known, since their colour
                // needs it.
                if (bookEventBean.data != null && bookEventBean.symbol == contractSubId) {
                    val bookBean = bookEventBean.data!![0]
                    bidPrice = bookBean.bid1_price
                    askPrice = bookBean.ask1_price
                    val preClose = contractInfoBean.preClosingPrice
                    if (preClose.isNotEmpty()) {
                        setTxColorByPrice(bidPrice, bindView.includePrice.tvBuyPrice)
                        bindView.includePrice.tvBuyPrice.text = bidPrice.formatPrice()
                        bindView.includePrice.tvBuyNum.text = bookBean.bid1_volume
                    }
                    if (preClose.isNotEmpty()) {
                        setTxColorByPrice(askPrice, bindView.includePrice.tvSellPrice)
                        bindView.includePrice.tvSellPrice.text = askPrice.formatPrice()
                        bindView.includePrice.tvSellNum.text = bookBean.ask1_volume
                    }
                }
            }
        }
        /**
         * 获取K线数据
         */
        if (!event.msgId.contains(WebSocketEvent.CHART.event)) {
            return
        }
        // 获取 K 线数据
        val klineBean: WsChartBean = GsonUtil.gson.fromJson(obj, WsChartBean::class.java)
        if (klineBean.data.size != 1) {
            return
        }
        val subscribeType = klineBean.channel
        if (klineBean.symbol != contractSubId) {
            return
        }
        if (subscribeType.contains(chartType.subscribeType)) {
            updateKlineChart(klineBean.data[0])
        }
    }

    private fun updateKlineChart(chart: Data) {
        // A bar with the same time as the newest real bar updates that bar in place, and a newer
        // bar is added. An older bar, or an empty list, changes nothing.
        val oldKEntityList = chartConfig.kEntities
        val size = oldKEntityList.size
        if (size == 0) {
            return
        }
        // The newest real bar is the last one that is not an empty placeholder (a first page
        // may end with none or with 20 of them).
        val lastIndex = oldKEntityList.indexOfLast { it.flag != 1 }
        val lastKEntity = oldKEntityList[lastIndex]
        if (chart.time == lastKEntity.time) {
            lastKEntity.highPrice = chart.high.toFloat()
            lastKEntity.lowPrice = chart.low.toFloat()
            lastKEntity.openPrice = chart.open.toFloat()
            lastKEntity.closePrice = chart.close.toFloat()
            lastKEntity.volume = chart.volume
            lastKEntity.time = chart.time

            bindView.chart.notifyChanged()
        } else if (chart.time > lastKEntity.time) {
            val curK = KEntity(
                chart.high.toFloat(),
                chart.low.toFloat(),
                chart.open.toFloat(),
                chart.close.toFloat(),
                chart.volume,
                chart.time
            )
            // At the right edge the list is rebuilt: placeholders are dropped, the list is capped
            // by kLineNumLimit, the bar is added, and kLineEmptyNum (4) empty entries are appended
            // as right padding. While scrolled left, the bar is only inserted after the last real
            // bar.
            if (isChartRightEnd) {
                // 创建新的数据集合并添加新数据
                var kEntityList: List<IKEntity> = oldKEntityList.filterNot { it.flag == 1 }
                if (kEntityList.size > viewModel.kLineNumLimit) {
                    kEntityList = kEntityList.subList(kEntityList.size - viewModel.kLineNumLimit - 1, kEntityList.size - 1)
                }
                val newKEntityList = kEntityList.toCollection(ArrayList())
                newKEntityList.addWithLimit(curK, viewModel.kLineNumLimit)
                for (index in 0 until kLineEmptyNum) {
                    newKEntityList.add(KEntity.obtainEmptyKEntity())
                }
                // 更新 K 线图
                chartConfig.setKEntities(newKEntityList)
            } else {
                // 仅添加最新数据
                chartConfig.insertKEntities(lastIndex + 1, arrayListOf(curK))
            }
            bindView.chart.notifyChanged()
        }
    }

    // 平仓操作
    private fun updateCloseOutPositionNum() {
        // Each close label shows its lot count, or the no-position text when the count is 0.
        bindView.includeOrder.tvCloseAPositionBuy.text =
            if (0 == positionBuyNum) {
                UiUtil.getResString(requireContext(), R.string.s_no_position)
            } else {
                UiUtil.getResString(requireContext(), R.string.s_amount) + "(" + positionBuyNum + ")"
            }
        bindView.includeOrder.tvCloseAPositionSell.text =
            if (0 == positionSellNum) UiUtil.getResString(requireContext(), R.string.s_no_position) else UiUtil.getResString(
                requireContext(),
                R.string.s_amount
            ) + "(" + positionSellNum + ")"
        //根据日期 对当前的合约 在进行降序处理
        val descendingList = positionDetailList.sortedWith(PositionOpenTimeComparator())

        // 根据 合约代码 查找当前仓位信息
        val filter: PositionDetail? = descendingList.firstOrNull {
            // After sorting, the first position whose contractCode equals contractInfoBean.code
            // decides the single close button. A buy position offers close-sell with
            // positionSellNum, any other side close-buy with positionBuyNum; with no match the
            // button is cleared and the side set to -1.
            it.contractCode == contractInfoBean.code
        }
        //当前合约里面的唯一对象
        if (null == filter) {
            setCloseAPositionTxEmpty()
            currentPositionSide = -1
        } else {
            if (filter.side != SideType.BUY_MARKET.type && filter.side != SideType.BUY_LIMIT.type) {
                setCloseAPositionTxSell()
            } else {
                setCloseAPositionTxBuy()
            }
            currentPositionSide = filter.side
        }
    }

    private fun setCloseAPositionTxEmpty() {
        // Shows the close-sell label with the no-position text.
        bindView.includeOrder.tvCloseAPositionTx.text =
            UiUtil.getResString(requireContext(), R.string.s_close_a_position_sell)
        bindView.includeOrder.tvCloseAPositionNum.text =
            UiUtil.getResString(requireContext(), R.string.s_no_position)
    }

    private fun setCloseAPositionTxBuy() {
        // Shown for a buy position: the close-sell label with positionSellNum.
        bindView.includeOrder.tvCloseAPositionTx.text =
            UiUtil.getResString(requireContext(), R.string.s_close_a_position_sell)
        bindView.includeOrder.tvCloseAPositionNum.text =
            UiUtil.getResString(requireContext(), R.string.s_amount) + "(" + positionSellNum + ")"
    }

    private fun setCloseAPositionTxSell() {
        // Shown for a sell position: the close-buy label with positionBuyNum.
        bindView.includeOrder.tvCloseAPositionTx.text =
            UiUtil.getResString(requireContext(), R.string.s_close_a_position_buy)
        bindView.includeOrder.tvCloseAPositionNum.text =
            UiUtil.getResString(requireContext(), R.string.s_amount) + "(" + positionBuyNum + ")"
    }

    //显示主图指标对话框
    private fun showMasterChartTargetPopWindow() {
        // View-mode pop-up without a shadow that does not move up when the keyboard appears.
        XPopup.Builder(context)
            .hasShadowBg(false)
            .moveUpToKeyboard(false)
            .isViewMode(true)
            .asCustom(myMasterChartTargetPopWindow)
            .show()
    }

    //显示辅图指标对话框
    private fun showAuxiliaryChartTargetPopWindow() {
        // Same pop-up style as the master selector; the slot it edits comes from
        // auxiliaryTypeIndex.
        XPopup.Builder(context)
            .hasShadowBg(false)
            .moveUpToKeyboard(false)
            .isViewMode(true)
            .asCustom(myAuxiliaryChartTargetPopWindow)
            .show()
    }

    //显示分时或分钟对话框
    private fun showMinPopWindows() {
        // Anchored under the tab strip and centred; touches pass through to the screen behind.
        XPopup.Builder(context)
            .hasShadowBg(false)
            .isTouchThrough(true)
            .atView(bindView.viewTab)
            .isCenterHorizontal(true)
            .asCustom(myMinPopWindows)
            .show()
    }

    //显示图表设置弹窗
    private fun showChartSetPopWindow() {
        // Anchored to the settings icon; touches pass through to the screen behind.
        XPopup.Builder(context)
            .hasShadowBg(false)
            .isTouchThrough(true)
            .atView(bindView.ivSet)
            .asCustom(myChartSetPopWindow)
            .show()
    }

    override fun onDestroy() {
        // Releases the keyboard. If the fragment is still visible, it also broadcasts the current
        // contract as JSON under CHANGE_CONTRACT through EventPush.
        super.onDestroy()
        safeKeyboard.release()
        if (!isHidden) {
            EventPush.ins().send(WebSocketEvent.CHANGE_CONTRACT.event, Gson().toJson(contractInfoBean))
        }
    }

    inner class MyOnGlobalLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Runs once, since it removes itself first. It splits the height left after the extra K
         * height, time bar and one margin into two: 1000 - 300 - 60 - 20 = 620 gives panes of 310
         * and a K pane of 610. Only then is chartConfig attached, so the chart's first config
         * already has real heights.
         */
        override fun onGlobalLayout() {
            val chart = bindView.chart
            //移除监听者
            chart.viewTreeObserver.removeOnGlobalLayoutListener(this)
            //主图指标的高度和辅助指标的高度每个占一半
            auxiliaryHeight = (chart.height - kLineAddHeight - timeBarConfig.height - auxiliaryMarginTop).toBigDecimal().divide(2.toBigDecimal(), 0,
                RoundingMode.HALF_UP).toInt()
            //主图指标的高度
            kChartConfig.height = auxiliaryHeight + kLineAddHeight
            //辅助指标的高度
            volumeChartConfig.height = auxiliaryHeight
            macdChartConfig.height = auxiliaryHeight
            kdjChartConfig.height = auxiliaryHeight
            rsiChartConfig.height = auxiliaryHeight
            //设置默认图表配置信息
            chart.setConfig(chartConfig)
            setAuxiliaryBtnLocation(auxiliaryHeight)
        }
    }
}
