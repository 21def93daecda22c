/*
 * Drives a single-contract minute chart with two order panels. The contract is read from the
 * navigation graph's "bundle" argument, M1 chart data is requested through the view model, and
 * websocket messages arriving in onEvent then keep the candles, last price, best bid/ask and open
 * positions current. initStockChart builds the chart, MyOnGlobalLayoutListener sizes it once after
 * layout, and the main and sub-chart indicator lists are read from SpUtils and written back in
 * onPause. The keyboard, the edit-text watchers, the buttons and the chart's draw-line callbacks
 * all write one shared set of order fields (side, open/close, order type, price type, lot, price).
 * New and modified orders pass through formatOrderPrice and getOrderHint, then a confirmation
 * popup unless showTradeHintPop is off, before the view model's createOrder, modifyOrder or
 * cancelOrder runs.
 */
package com.example.lib_main.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.alibaba.fastjson.JSONObject
import com.example.lib_common.event.EventPush
import com.example.lib_common.module.EventMessage
import com.example.lib_common.module.UserCache
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.dp2px
import com.example.lib_framework.ext.formatPrice
import com.example.lib_framework.ext.formatPrice2
import com.example.lib_framework.ext.getDp2px
import com.example.lib_framework.ext.gone
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.ext.visible
import com.example.lib_framework.helper.ChartType
import com.example.lib_framework.helper.ExpireType
import com.example.lib_framework.helper.OrderStatus
import com.example.lib_framework.helper.OrderType
import com.example.lib_framework.helper.PriceType
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.helper.TradeType
import com.example.lib_framework.manager.ContractManager
import com.example.lib_framework.manager.DrawLineOrderManager
import com.example.lib_framework.module.ChartTargetBean
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.module.OrderBean
import com.example.lib_framework.module.PositionDetail
import com.example.lib_framework.module.StockBean
import com.example.lib_framework.module.WsBookEventBean
import com.example.lib_framework.module.WsChartBean
import com.example.lib_framework.module.WsOrdersEventBean
import com.example.lib_framework.module.WsPositionEventBean
import com.example.lib_framework.utils.FinishActivityManager
import com.example.lib_framework.utils.UiUtil
import com.example.lib_keyboard.KeyType
import com.example.lib_keyboard.KeyboardType
import com.example.lib_keyboard.SafeKeyboard
import com.example.lib_keyboard.SafeKeyboardConfig
import com.example.lib_main.R
import com.example.lib_main.databinding.FragmentTimeLineBinding
import com.example.lib_main.module.SearchArg
import com.example.lib_main.view_model.ViewModelContract
import com.example.lib_main.weights.ChartTargetPopWindow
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
import com.github.yf.stockchart.entities.KEntity
import com.github.yf.stockchart.entities.containFlag
import com.github.yf.stockchart.listener.OnDrawLineChangeListener
import com.github.yf.stockchart.listener.OnHighlightListener
import com.github.yf.stockchart.util.DimensionUtil
import com.github.yf.stockchart.util.NumberFormatUtil
import com.github.yf.stockchart.util.TargetUtil
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Time-line chart screen: contract setup from the navigation arguments, order
 * defaults, quote subscriptions, and the chart target lists kept in local storage.
 * Chart screen for one contract, with a flash-order panel and a drawn-line panel.
 */
class TimeLineChartFragment(layoutRes: Int = R.layout.fragment_time_line) :
    BaseMvvmFragment<FragmentTimeLineBinding, ViewModelContract>(layoutRes) {

    //k线、成交量、MACD指标集合
    private val chartConfig = StockChartConfig()
    /**
     * Chart style for the main chart. It starts as LINE, so the highlight listener takes its
     * price/change/volume branch unless this field is reassigned.
     */
    private var kChartType: KChartConfig.KChartType = KChartConfig.KChartType.LINE()
    /**
     * Left offset applied as textMarginLeft to the index titles of the main, MACD, KDJ and RSI
     * charts, so their titles start at the same x position.
     */
    private val auxiliaryTitleXOffset = 70f.dp2px
    private val kChartConfig = KChartConfig(kChartType = kChartType)
    private val volumeChartConfig = VolumeChartConfig()
    private val timeBarConfig = TimeBarConfig()
    private val macdChartConfig = MacdChartConfig()
    private val kdjChartConfig = KdjChartConfig()
    private val rsiChartConfig = RsiChartConfig()

    /**
     * Lot totals for this contract, rebuilt by initPositionCount. Sell-side positions add to
     * positionBuyNum and all other sides add to positionSellNum. updateCloseOutPositionNum shows
     * positionBuyNum beside the buy-close button.
     */
    private var positionBuyNum = 0
    private var positionSellNum = 0
    private var auxiliaryHeight = 0
    /**
     * Whether the contract is in the user's optional list, read from ContractManager in initData.
     * It chooses the star icon together with uiMode.
     */
    internal var collected = false
    /**
     * Set to 2 when a save or delete starts from the draw-line panel.
     */
    private var createOrderType = 0
    /**
     * End time of the chart session from oneEndTimeLiveData. While it is 0, onEvent ignores live
     * candle pushes. It is also the time given to the last empty padding candle.
     */
    private var kLineEndTime = 0L
    /**
     * The flash-order and draw-line panels are mutually exclusive. Each toggle in initView turns
     * the other flag off and hides the other panel.
     */
    private var showDrawLine = false
    private var showFlashOrder = false

    //主图指标布点气泡
    private val myMasterChartTargetPopWindow: ChartTargetPopWindow by lazy {
        ChartTargetPopWindow(requireContext())
    }

    //辅助图指标布点气泡
    private val myAuxiliaryChartTargetPopWindow: ChartTargetPopWindow by lazy {
        ChartTargetPopWindow(requireContext())
    }

    private var contractId: String = ""
    /**
     * Current order parameters. orderType and expireType follow priceType: the market price type
     * pairs with MARKET/IOC, and every other price type with LIMIT/DAY. The keyboard, the
     * edit-text watchers and initData keep that pairing.
     */
    private var orderType = OrderType.MARKET //委托类型，默认市价
    private var priceType = PriceType.MARKET_PRICE //价格类型，默认市价
    private var expireType: Int = ExpireType.IOC.type //默认时效
    private var tradeType = TradeType.OPEN //默认开仓
    private var clickSideType = SideType.BUY //默认买入
    /**
     * Price text for the next order. "0" means no usable price and blocks limit orders in
     * showTradeHint. setEditHint and resetOrderInfo set it to "" instead.
     */
    private var orderPrice = "0"//价格
    private var orderLot = "1" //数量
    /**
     * Best bid and ask from BOOK messages, and last price from QUOTE messages. They stay "0" until
     * the first matching message arrives, and calculateOrderPrice reads them.
     */
    private var bidPrice = "0"
    private var askPrice = "0"
    internal var lastPrice = "0"
    /**
     * Minimum price step as text. It is the unit for price plus/minus, for snapping in
     * formatOrderPrice, and for the offset in SUR_PRICE. It is replaced from the contract in
     * initData.
     */
    private var tickSize = "1"

    //闪电下单键盘设置
    private val safeKeyboardConfig: SafeKeyboardConfig by lazy {
        SafeKeyboardConfig()
    }

    /**
     * Custom keyboard bound to the activity, the root view and the flash-order panel as its
     * scrolling layout. The two panel toggles repoint the scrolling layout with
     * updateScrollLayout, and onDestroy releases the keyboard.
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
        // Confirmation popup for new orders. Its click listener, set in initOrder, calls
        // createOrder. The two popups below follow the same pattern for cancelOrder and
        // modifyOrder.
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
    /**
     * Two maps of sub-chart factories. auxiliaryChartTargetList maps a ChartTargetBean chartType
     * (1 VOL, 2 MACD, 3 KDJ, 4 RSI) to its factory and is filled once in initStockChart.
     * mChildChartFactories maps a slot number to the factory currently chosen for it. Only slots
     * below auxiliaryNum + 1 are added to the chart.
     */
    private val auxiliaryChartTargetList: MutableMap<Int, AbsChildChartFactory<*>> =
        mutableMapOf()
    private var kChartFactory: KChartFactory? = null
    private var volumeChartFactory: VolumeChartFactory? = null
    private var timeBarFactory: TimeBarFactory? = null
    private var macdChartFactory: MacdChartFactory? = null
    private var kdjChartFactory: KdjChartFactory? = null
    private var rsiChartFactory: RsiChartFactory? = null
    /**
     * Pixel sizes used by MyOnGlobalLayoutListener. The main chart's top margin is 7dp, and the
     * main chart is given 100dp more height than each sub-chart.
     */
    private var auxiliaryMarginTop: Int = 7f.dp2px.toInt()
    private var kLineAddHeight: Int = 100f.dp2px.toInt()
    /**
     * With auxiliaryNum at 1, only slot 1 is drawn, and a pick in the sub-chart popup replaces
     * slot auxiliaryTypeIndex.
     */
    private var auxiliaryTypeIndex = 1 //辅助指标类型下标
    private var auxiliaryNum = 1 //辅助指标个数
    internal var contractInfoBean = ContractInfoBean()
    /**
     * Side code of the largest matching position, or -1 when none is found. llCloseAPosition does
     * nothing while it is -1.
     */
    private var currentPositionSide = -1


    /**
     * Order id that modifyOrder or cancelOrder acts on. It is copied from drawLineInfo before the
     * confirmation popup is shown.
     */
    private var operateOrderId = ""
    /**
     * Symbol key in the form instrumentNo + exchangeNo + "_" + contractNo. BOOK messages are
     * accepted only when their symbol equals it, and QUOTE messages are matched against a key
     * built the same way.
     */
    private var contractSubId: String = ""
    /**
     * Subscription arguments. initData appends one exchange id and one contract id, and subscribe
     * and unSubscribe pass both lists to the view model.
     */
    private var exchangeIdList = mutableListOf<String>()
    private var contractIdList = mutableListOf<String>()
    /**
     * Theme name read once when the fragment is constructed. toggleCollect uses it to pick the
     * unselected star icon. onHiddenChanged reads the stored value fresh instead.
     */
    private var uiMode = SpUtils.getString("uiModel", "nightUIMode")
    private var risesAndFallsMode =
        SpUtils.getString("risesAndFallsModel", "red_rises_and_green_falls")
    /**
     * Preference snapshots. initData re-reads these three and the default price type, so a change
     * made elsewhere takes effect the next time initData runs.
     */
    private var showChartXTime = SpUtils.getBoolean("showChartXTime", true)
    private var showTradeHintPop = SpUtils.getBoolean("showTradeHintPop", true)
    private var tradeDefaultPriceType =
        SpUtils.getInt("orderDefaultPriceType", PriceType.MARKET_PRICE.type)

    /**
     * Visible subsets of masterAllTypeList and auxiliaryAllList, in stored order. Element 0 is the
     * indicator shown first, and the popup windows display these lists.
     */
    private var masterTypeList = mutableListOf<ChartTargetBean>()
    private var auxiliaryTypeList = mutableListOf<ChartTargetBean>()

    //主图全部指标，未保存时使用默认列表
    private var masterAllTypeList =
        SpUtils.getList<ChartTargetBean>("masterChartTargetList").ifEmpty {
            // Default main-chart indicators used when nothing is stored. Only MA is visible, and
            // the numbers are the chartType values passed to TargetUtil.getMasterChartTarget.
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
            // Default sub-chart indicators. Their chartType values 1 to 4 are the keys of
            // auxiliaryChartTargetList, so a stored list must keep its types in that range or the
            // !! lookups in initAuxiliaryChartSet fail.
            mutableListOf(
                ChartTargetBean("VOL", 1, true),
                ChartTargetBean("MACD", 2, false),
                ChartTargetBean("KDJ", 3, false),
                ChartTargetBean("RSI", 4, false)
            )
        }

    /**
     * Stored flag read in initData; nothing else in this class reads it.
     */
    private var tradePositionThreeBtn = SpUtils.getBoolean("tradePositionThreeBtn", true)
    private var positionDetailList = mutableListOf<PositionDetail>()
    /**
     * Batch markers for POSITION and ORDERS pushes. A message with null data ends a batch and sets
     * the flag false. The next message that carries data first clears the list, so each batch
     * replaces the previous one rather than adding to it.
     */
    private var isFirstPosition = true
    private var orderDetailList = mutableListOf<OrderBean>()
    private var isFirstOrder = true

    private val resultIntent = Intent()


    //加入或移出自选, 更新星标
    private suspend fun toggleCollect(bean: ContractInfoBean, binding: FragmentTimeLineBinding) {
        // The flow emits whatever toggleOptionalContract sends, and each emitted Boolean picks the
        // star icon: selected when true, otherwise the white or night icon by uiMode. Any
        // exception in the flow goes to showNetworkError and the icon is left unchanged.
        flow { toggleOptionalContract(this) }
            .catch { showNetworkError() }
            .collect { c ->
                binding.ivCollect.setImageResource(
                    if (c) R.mipmap.icon_collect_sel else if (uiMode == "whiteUIMode") R.mipmap.icon_collect_white else R.mipmap.icon_collect
                )
            }
    }

    override fun initView() {
        super.initView()
        bindView.apply {
            // Back finishes the whole host activity, not only this fragment.
            ivBack.onClick {
                activity?.finish()
            }
            rlMasterType.onClick {
                showMasterChartTargetPopWindow()
            }
            rlAuxiliaryType.onClick {
                showAuxiliaryChartTargetPopWindow()
            }
            ivSearch.onClick {
                // Opens search with the contract screen route as its argument.
                navigate("/main/activity/search", SearchArg("/main/activity/contract"))
            }
            //是否订阅
            ivCollect.onClick {
                // toggleCollect suspends, so it runs in lifecycleScope and stops if the view's
                // lifecycle ends first.
                lifecycleScope.launch {
                    toggleCollect(contractInfoBean, this@TimeLineChartFragment.bindView)
                }
            }
            //闪电下单按钮，是否显示
            ivFlashOrder.onClick {
                // Opening flash-order mode switches the chart out of line-drawing mode and
                // discards any unsaved drawn line through resetDrawLineView. It also copies the
                // current lot into the panel.
                showFlashOrder = !showFlashOrder
                showDrawLine = false
                bindView.chart.setDrawLineState(false)
                bindView.includeDrawLine.layoutDrawLine.gone()
                if (showFlashOrder) {
                    safeKeyboard.updateScrollLayout(bindView.includeOrder.layoutFlashOrderRoot)
                    bindView.includeOrder.layoutFlashOrderRoot.visible()
                    resetDrawLineView()
                    bindView.includeOrder.etNum.setText(orderLot)
                } else {
                    bindView.includeOrder.layoutFlashOrderRoot.gone()
                }
            }
            //画线下单按钮，是否显示
            ivDrawOrder.onClick {
                // Opening draw-line mode puts the chart into line-drawing state. Closing it
                // removes the drawn line and restores the panel's buttons. While showDrawLine is
                // true, line drags update orderPrice through the listener registered in
                // initLiveData.
                showDrawLine = !showDrawLine
                showFlashOrder = false
                bindView.includeOrder.layoutFlashOrderRoot.gone()
                if (showDrawLine) {
                    safeKeyboard.updateScrollLayout(bindView.includeDrawLine.layoutDrawLine)
                    bindView.includeDrawLine.layoutDrawLine.visible()
                    bindView.chart.setDrawLineState(true)
                    bindView.includeDrawLine.etNum.setText(orderLot)
                } else {
                    resetDrawLineView()
                    bindView.includeDrawLine.layoutDrawLine.gone()
                    bindView.chart.setDrawLineState(false)
                }
            }
            //k线订单，画线的买卖方向
            includeDrawLine.tvBuyType.onClick {
                // The side can only be switched while the drawn line has no order id. Once the
                // line belongs to a placed order, its side is fixed and these taps do nothing.
                if (bindView.chart.drawLineInfo.orderId.isEmpty()) {
                    clickSideType = SideType.BUY
                    bindView.chart.drawLineInfo.orderSide = clickSideType.type
                    bindView.chart.updateDrawLineInfo()
                    includeDrawLine.tvBuyType.setBackgroundResource(R.drawable.bg_rect_left_ff8d_4)
                    includeDrawLine.tvSellType.setBackgroundResource(R.drawable.bg_rect_right_6162_4)
                }
            }
            includeDrawLine.tvSellType.onClick {
                if (bindView.chart.drawLineInfo.orderId.isEmpty()) {
                    clickSideType = SideType.SELL
                    bindView.chart.drawLineInfo.orderSide = clickSideType.type
                    bindView.chart.updateDrawLineInfo()
                    includeDrawLine.tvSellType.setBackgroundResource(R.drawable.bg_rect_right_ff8d_4)
                    includeDrawLine.tvBuyType.setBackgroundResource(R.drawable.bg_rect_left_6162_4)
                }
            }
            //保存委托
            includeDrawLine.tvSave.onClick {
                // Does nothing unless the line has been changed. The drawn price is always sent as
                // an opening LIMIT order, with orderPrice coming from the chart's price-change
                // callback. An empty order id confirms a new order; otherwise operateOrderId is
                // set and the modify popup is shown.
                if (bindView.chart.drawLineInfo.change) {
                    createOrderType = 2
                    orderType = OrderType.LIMIT
                    tradeType = TradeType.OPEN
                    priceType = PriceType.LIMIT_PRICE
                    if (bindView.chart.drawLineInfo.orderId.isEmpty()) {
                        formatOrderPrice()
                        val hint = getOrderHint()
                        tradeHintPopWindow.setHint(hint)
                        showTradeHint()
                    } else {
                        formatOrderPrice()
                        val orderInfo = bindView.chart.drawLineInfo
                        operateOrderId = orderInfo.orderId
                        val hint = getOrderHint()
                        tradeModifyPopWindow.setTitle(
                            UiUtil.getResString(
                                requireContext(), R.string.s_modify_order
                            )
                        )
                        tradeModifyPopWindow.setHint(hint)
                        showTradeModifyHint()
                    }
                }
            }

            //删除委托
            includeDrawLine.tvDel.onClick {
                // Deleting an unsaved line only clears the view. Deleting a line tied to an order
                // asks for confirmation, then cancels operateOrderId.
                if (bindView.chart.drawLineInfo.change) {
                    createOrderType = 2
                    if (bindView.chart.drawLineInfo.orderId.isEmpty()) {
                        resetDrawLineView()
                    } else {
                        operateOrderId = bindView.chart.drawLineInfo.orderId
                        tradeCancelPopWindow.setHint(
                            UiUtil.getResString(
                                requireContext(), R.string.s_confirm_withdrawal_order
                            )
                        )
                        showTradeCancelHint()
                    }
                }
            }
            //新增委托
            includeDrawLine.tvAdd.onClick {
                // Starts a new buy line at the contract's default lot, but only while no line is
                // being edited. It syncs the lot to both panels and to drawLineInfo, then restyles
                // the buttons to the editing state that onDrawLineChange also sets.
                if (!bindView.chart.drawLineInfo.change) {
                    clickSideType = SideType.BUY
                    orderLot = contractInfoBean.orderDefaultNum
                    bindView.chart.drawLineInfo.change = true
                    bindView.chart.visibleDrawLineView()
                    bindView.chart.drawLineInfo.orderId = ""
                    bindView.chart.drawLineInfo.orderSide = SideType.BUY.type
                    bindView.chart.drawLineInfo.orderLot = orderLot
                    bindView.includeDrawLine.etNum.setText(orderLot)
                    bindView.includeOrder.etNum.setText(orderLot)
                    bindView.chart.updateDrawLineInfo()
                    includeDrawLine.tvBuyType.setBackgroundResource(R.drawable.bg_rect_left_ff8d_4)
                    includeDrawLine.tvSellType.setBackgroundResource(R.drawable.bg_rect_right_6162_4)
                    bindView.includeDrawLine.tvDel.setBackgroundResource(R.drawable.bg_rect_a742_4)
                    bindView.includeDrawLine.tvSave.setBackgroundResource(R.drawable.bg_rect_6162_4)
                    bindView.includeDrawLine.tvAdd.setBackgroundResource(R.drawable.bg_rect_3e3e_4)
                }
            }
        }
        // Order of setup: LiveData observers and the chart's price listener first, then the
        // keyboard and watchers, the buttons, the indicator popups, and finally the chart.
        // initStockChart relies on the popups created in initChartTargetPopWindow for
        // initMasterChartSet and initAuxiliaryChartSet.
        initLiveData()
        initKeyBoard()
        initEditListener()
        initOrder()
        initChartTargetPopWindow()
        initStockChart()
    }

    override fun initData() {
        // The contract comes from the default value of the nav graph argument "bundle", under key
        // "arg". A missing argument or a value of another type throws here.
        contractInfoBean =
            (findNavController().graph.arguments["bundle"]?.defaultValue as Bundle).getSerializable("arg") as ContractInfoBean
        contractId = contractInfoBean.name
        // Must use the same layout as the symbol in BOOK messages, or onEvent drops every book
        // update.
        contractSubId = "${contractInfoBean.instrumentNo}${contractInfoBean.exchangeNo}_${contractInfoBean.contractNo}"
        bidPrice = "0"
        askPrice = "0"
        lastPrice = "0"
        orderPrice = "0"
        orderLot = contractInfoBean.orderDefaultNum
        currentPositionSide = -1
        // A null tickSize falls back to 1. The string is normalised by NumberFormatUtil.format0
        // before any BigDecimal arithmetic uses it.
        tickSize = NumberFormatUtil.format0(
            (contractInfoBean.tickSize ?: "1").toDouble()
        )
        // The contract scale is the BigDecimal scale of tickSize. For example, "0.25" has scale 2
        // and "1" has scale 0.
        NumberFormatUtil.setContractScale(BigDecimal(tickSize).scale())
        safeKeyboard.setTickSize(tickSize)
        // These lists grow each time initData runs, and subscribe sends them whole.
        exchangeIdList.add("${contractInfoBean.instrumentNo}${contractInfoBean.exchangeNo}")
        contractIdList.add(contractInfoBean.contractNo)
        // The star icon is chosen from the collected state here. This uses the stored uiMode
        // snapshot, and later the result of toggleCollect replaces it.
        collected = ContractManager.contractCollected(
            contractInfoBean
        )
        bindView.tvTitle.text = contractInfoBean.name
        initPriceTx()
        if (uiMode == "whiteUIMode") {
            bindView.ivCollect.setImageResource(
                if (collected) com.example.lib_main.R.mipmap.icon_collect_sel else com.example.lib_main.R.mipmap.icon_collect_white
            )
        } else {
            bindView.ivCollect.setImageResource(
                if (collected) com.example.lib_main.R.mipmap.icon_collect_sel else com.example.lib_main.R.mipmap.icon_collect
            )
        }
        // Requests M1 chart data. The result arrives in oneTimeLiveData, and the session end time
        // in oneEndTimeLiveData.
        viewModel.getOneTimeChartData(
            "${contractInfoBean.instrumentNo}${contractInfoBean.exchangeNo}",
            contractInfoBean.contractNo,
            ChartType.M1.type
        )
        // Fetches positions with an empty callback; live position changes arrive later through
        // POSITION websocket events.
        viewModel.getTradPositionData { }
        showChartXTime = SpUtils.getBoolean("showChartXTime", true)
        // A text size of 0 is used when showChartXTime is off.
        timeBarConfig.labelTextSize = if (showChartXTime) 11f.dp2px else 0f
        tradePositionThreeBtn = SpUtils.getBoolean("tradePositionThreeBtn", true)
        showTradeHintPop = SpUtils.getBoolean("showTradeHintPop", true)

        risesAndFallsMode = SpUtils.getString(
            "risesAndFallsModel",
            "red_rises_and_green_falls"
        )
        // "red_rises_and_green_falls" maps rises to kline_up_color and the buy button to
        // bg_rect_c145_4. The other setting swaps both the candle colours and the two button
        // backgrounds.
        if (risesAndFallsMode == "red_rises_and_green_falls") {
            chartConfig.riseColor = UiUtil.getResColor(com.example.lib_main.R.color.kline_up_color)
            chartConfig.downColor = UiUtil.getResColor(com.example.lib_main.R.color.kline_down_color)
            bindView.includeOrder.rlBuy.setBackgroundResource(com.example.lib_main.R.drawable.bg_rect_c145_4)
            bindView.includeOrder.rlSell.setBackgroundResource(com.example.lib_main.R.drawable.bg_rect_4faa_4)
        } else {
            chartConfig.riseColor = UiUtil.getResColor(com.example.lib_main.R.color.kline_down_color)
            chartConfig.downColor = UiUtil.getResColor(com.example.lib_main.R.color.kline_up_color)
            bindView.includeOrder.rlBuy.setBackgroundResource(com.example.lib_main.R.drawable.bg_rect_4faa_4)
            bindView.includeOrder.rlSell.setBackgroundResource(com.example.lib_main.R.drawable.bg_rect_c145_4)
        }
        tradeDefaultPriceType =
            SpUtils.getInt("orderDefaultPriceType", PriceType.MARKET_PRICE.type)
        // The stored default price type sets the starting order mode. The market price type gives
        // MARKET/IOC, and any other type gives LIMIT/DAY. setEditHint then shows that type's label
        // as the price hint.
        priceType = getDefaultPriceType(tradeDefaultPriceType)
        if (priceType.type == PriceType.MARKET_PRICE.type) {
            orderType = OrderType.MARKET
            expireType = ExpireType.IOC.type
        } else {
            orderType = OrderType.LIMIT
            expireType = ExpireType.DAY.type
        }
        setEditHint(UiUtil.getPriceType(requireContext(), priceType.type))
        setChartTargetPopData()
        // Opens the chart, quote and book subscriptions. onPause and onHiddenChanged(true) close
        // them.
        subscribe()
    }

    override fun onPause() {
        super.onPause()
        // Saves both full indicator lists, including visibility and the selection changed in the
        // popups, so setChartTargetPopData and the field initialisers read them back on the next
        // visit.
        SpUtils.mkv.encode("masterChartTargetList", SpUtils.gson.toJson(masterAllTypeList))
        SpUtils.mkv.encode("auxiliaryChartTargetList", SpUtils.gson.toJson(auxiliaryAllList))
        unSubscribe()
    }

    /**
     * When the fragment becomes visible again, the theme is reapplied from the stored "uiModel"
     * value and the subscriptions are reopened. When it is hidden, they are closed.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (SpUtils.getString(
                    "uiModel",
                    "nightUIMode"
                ) == "whiteUIMode"
            ) {
                initWhiteModeUI()
            } else {
                initNightModeUI()
            }
            subscribe()

        } else {
            unSubscribe()
        }
    }

    /**
     * Subscribes to M1 chart updates, quotes and the order book for every id pair in the lists.
     * unSubscribe mirrors it with the same arguments.
     */
    private fun subscribe() {
        viewModel.subscribeChart(
            exchangeIdList,
            contractIdList,
            ChartType.M1.subscribeType
        )
        viewModel.subscribeQuote(exchangeIdList, contractIdList)
        viewModel.subscribeBook(exchangeIdList, contractIdList)
    }

    private fun unSubscribe() {
        viewModel.unSubscribeChart(
            exchangeIdList,
            contractIdList,
            ChartType.M1.subscribeType
        )
        viewModel.unSubscribeQuote(exchangeIdList, contractIdList)
        viewModel.unSubscribeBook(exchangeIdList, contractIdList)
    }

    private fun initPriceTx() {
        // Resets the quote panel to "-" until QUOTE and BOOK messages fill it.
        bindView.includePrice.tvSellPrice.text = "-"
        bindView.includePrice.tvSellNum.text = "-"
        bindView.includePrice.tvBuyPrice.text = "-"
        bindView.includePrice.tvBuyNum.text = "-"
        bindView.includePrice.tvPositionQty.text = "-"
        bindView.includePrice.tvTotalQty.text = "-"
        bindView.includePrice.tvLastPrice.text = "-"
        bindView.includePrice.tvChange.text = "-"
    }

    private fun setChartTargetPopData() {
        // Rebuilds the indicator state only when the visible items differ from what is on screen.
        // The lists are compared with List equality, and the stored lists or the same defaults as
        // the field initialisers are used.
        val list1 =
            SpUtils.getList<ChartTargetBean>("masterChartTargetList")
                .ifEmpty {
                    mutableListOf<ChartTargetBean>(
                        ChartTargetBean(
                            "MA",
                            1,
                            true
                        ),
                        ChartTargetBean(
                            "EMA",
                            2,
                            false
                        ),
                        ChartTargetBean(
                            "BOLL",
                            3,
                            false
                        ),
                        ChartTargetBean(
                            "CLEAR",
                            4,
                            false
                        )
                    )
                }
        val list2 =
            SpUtils.getList<ChartTargetBean>("auxiliaryChartTargetList")
                .ifEmpty {
                    mutableListOf<ChartTargetBean>(
                        ChartTargetBean(
                            "VOL",
                            1,
                            true
                        ),
                        ChartTargetBean(
                            "MACD",
                            2,
                            false
                        ),
                        ChartTargetBean(
                            "KDJ",
                            3,
                            false
                        ),
                        ChartTargetBean(
                            "RSI",
                            4,
                            false
                        )
                    )
                }
        val masterNewList = mutableListOf<ChartTargetBean>()
        val auxiliaryNewList = mutableListOf<ChartTargetBean>()
        // Keeps the stored order. Only items with isShow become selectable in the popups.
        for (item in list1) {
            if (item.isShow)
                masterNewList.add(item)
        }
        for (item in list2) {
            if (item.isShow)
                auxiliaryNewList.add(item)
        }
        // masterTypeList is cleared before initMasterChartSet because that method appends. After
        // the rebuild, the first visible main indicator is applied to the chart.
        if (masterNewList != masterTypeList) {
            masterTypeList.clear()
            masterAllTypeList = list1
            initMasterChartSet()
            // masterTypeList[0] throws if no main indicator is marked isShow, so at least one must
            // stay visible.
            kChartConfig.index = TargetUtil.getMasterChartTarget(masterTypeList[0].chartType)
            kChartConfig.index?.textMarginLeft = auxiliaryTitleXOffset
            bindView.chart.notifyChanged()
        }
        // Rebuilds the sub-chart slots. Every child factory except the main chart and time bar is
        // removed, then slots whose key is below auxiliaryNum + 1 (slot 1 only) are added back.
        if (auxiliaryNewList != auxiliaryTypeList) {
            auxiliaryTypeList.clear()
            auxiliaryAllList = list2
            initAuxiliaryChartSet()
            clearAuxiliaryChart()
            mChildChartFactories.forEach {
                if (it.key < auxiliaryNum + 1)
                    chartConfig.addChildCharts(it.value)
            }
            bindView.chart.notifyChanged()
        }
    }

    private fun getDefaultPriceType(defaultPriceType: Int): PriceType {
        // Maps a stored price type code to its PriceType. An unknown code falls back to
        // MARKET_PRICE.
        return if (defaultPriceType == PriceType.OPPONENT_PRICE.type) {
            PriceType.OPPONENT_PRICE
        } else if (defaultPriceType == PriceType.BUY_ONE_PRICE.type) {
            PriceType.BUY_ONE_PRICE
        } else if (defaultPriceType == PriceType.SELL_ONE_PRICE.type) {
            PriceType.SELL_ONE_PRICE
        } else if (defaultPriceType == PriceType.SUR_PRICE.type) {
            PriceType.SUR_PRICE
        } else if (defaultPriceType == PriceType.NEWEST_PRICE.type) {
            PriceType.NEWEST_PRICE
        } else if (defaultPriceType == PriceType.SUR_PRICE.type) {
            PriceType.SUR_PRICE
        } else {
            PriceType.MARKET_PRICE
        }
    }

    /**
     * Applies the dark palette to the toolbar icons, the chart background and line, the quote
     * panel, both order panels and the indicator pickers. initWhiteModeUI sets the same views with
     * the light palette, so a view added to one should be added to the other.
     */
    override fun initNightModeUI() {
        super.initNightModeUI()
        bindView.ivBack.setImageResource(R.mipmap.icon_back)
        bindView.tvTitle.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.ivMenu.setImageResource(R.mipmap.icon_menu)
        bindView.ivRefresh.setImageResource(R.mipmap.icon_refresh)
        bindView.ivFlashOrder.setImageResource(R.mipmap.icon_flash_order)
        bindView.ivSearch.setImageResource(R.mipmap.icon_search)
        bindView.ivDrawOrder.setImageResource(R.mipmap.icon_draw_order)
        bindView.ivCollect.setImageResource(R.mipmap.icon_collect)
        chartConfig.setBackgroundColor(UiUtil.getResColor(R.color.color_020))
        kChartConfig.setLineChartColor(UiUtil.getResColor(R.color.white))
        bindView.includePrice.layoutChartPriceBg.setBackgroundResource(R.color.color_020)
        bindView.includePrice.tvSellPriceTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includePrice.tvSellNum.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includePrice.tvBuyPriceTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includePrice.tvBuyNum.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includePrice.tvPositionQtyTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includePrice.tvPositionQty.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includePrice.tvTotalQtyTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includePrice.tvTotalQty.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includePrice.layoutChartPriceLine1.setBackgroundResource(R.color.color_2828)
        bindView.includePrice.layoutChartPriceLine2.setBackgroundResource(R.color.color_2828)
        bindView.includePrice.layoutChartPriceLine3.setBackgroundResource(R.color.color_2828)
        bindView.includePrice.layoutChartPriceLine4.setBackgroundResource(R.color.color_2828)
        bindView.includePrice.layoutChartPriceLine5.setBackgroundResource(R.color.color_2828)
        bindView.includeOrder.layoutFlashOrderRoot.setBackgroundResource(R.color.color_2626)
        bindView.includeOrder.etNum.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includeOrder.etNum.setHintTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includeOrder.etPrice.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includeOrder.etPrice.setHintTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includeDrawLine.layoutDrawLine.setBackgroundResource(R.color.color_2626)
        bindView.includeDrawLine.etNum.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includeDrawLine.etNum.setHintTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.rlMasterType.setBackgroundResource(R.drawable.bg_rect_4747_2)
        bindView.rlAuxiliaryType.setBackgroundResource(R.drawable.bg_rect_4747_2)
        bindView.ivMasterType.setImageResource(R.mipmap.triangle_down)
        bindView.ivAuxiliaryType.setImageResource(R.mipmap.triangle_down)
        bindView.tvMasterType.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.tvAuxiliaryType.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.tvHighlightInfo.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        // Lets the custom keyboard restyle itself for the current theme.
        safeKeyboard.updateUIByMode()
    }

    /**
     * Light-theme counterpart of initNightModeUI, covering the same set of views.
     */
    override fun initWhiteModeUI() {
        super.initWhiteModeUI()
        bindView.ivBack.setImageResource(R.mipmap.icon_back_white)
        bindView.tvTitle.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.ivMenu.setImageResource(R.mipmap.icon_menu_white)
        bindView.ivRefresh.setImageResource(R.mipmap.icon_refresh_white)
        bindView.ivFlashOrder.setImageResource(R.mipmap.icon_flash_order_white)
        bindView.ivSearch.setImageResource(R.mipmap.icon_search_white)
        bindView.ivDrawOrder.setImageResource(R.mipmap.icon_draw_order_white)
        bindView.ivCollect.setImageResource(R.mipmap.icon_collect_white)
        chartConfig.setBackgroundColor(UiUtil.getResColor(R.color.white))
        kChartConfig.setLineChartColor(UiUtil.getResColor(R.color.color_1a1a))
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
        bindView.rlAuxiliaryType.setBackgroundResource(R.drawable.bg_rect_f2f2_2)
        bindView.ivMasterType.setImageResource(R.mipmap.triangle_down_white)
        bindView.ivAuxiliaryType.setImageResource(R.mipmap.triangle_down_white)
        bindView.tvMasterType.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.tvAuxiliaryType.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.tvHighlightInfo.setTextColor(UiUtil.getResColor(R.color.color_2828))
        safeKeyboard.updateUIByMode()
    }

    private fun initLiveData() {
        // A "success" logout clears the cached user, closes HTTP connections, finishes every
        // activity and opens login.
        viewModel.logoutLiveData.observe(this) {
            if (it?.data == "success") {
                UserCache.clearUserInfo()
                HttpManager.onClosing()
                FinishActivityManager.finishAll()
                navigate("/login/activity/login")
            }
        }
        // A request to return to login is turned into a logout call, and logoutLiveData above then
        // does the navigation.
        viewModel.toLoginLiveData.observe(this) {
            if (it) {
                viewModel.logout { }
            }
        }
        // Loading the initial candles shows the indicator pickers and restores the drawn order
        // lines saved for this contract. Lines are stored under contractId, which is the contract
        // name.
        viewModel.oneTimeLiveData.observe(this) {
            dismissLoading()
            it?.let {
                bindView.rlAuxiliaryType.visible()
                bindView.rlMasterType.visible()
                chartConfig.setKEntities(it)
                // DrawLineOrderManager is keyed by contract name here and also in the ORDERS
                // handler, so both must use the same key.
                val list = DrawLineOrderManager.getDrawLineListById(contractId)
                bindView.chart.setDrawLineList(list)
                bindView.chart.notifyChanged()
            }
        }
        // Until this value arrives, kLineEndTime stays 0 and live chart pushes are ignored.
        viewModel.oneEndTimeLiveData.observe(this) {
            kLineEndTime = it
        }
        viewModel.createOrderLiveData.observe(this) { }
        // Dragging the drawn line reports a price. It is taken only while the draw-line panel is
        // open and is mirrored into the flash-order price field, which also runs that field's
        // watcher.
        bindView.chart.setOrderPriceChangeListener(object : DrawLineView.OrderPriceChangeListener {
            override fun orderPriceChange(price: String) {
                if (showDrawLine) {
                    orderPrice = price
                    bindView.includeOrder.etPrice.setText(orderPrice)
                }
            }
        })
    }

    private fun initKeyBoard() {
        // The tag under R.id.edit_keyboard_type tells the keyboard which key layout to show for
        // each field, numbers or prices.
        bindView.includeOrder.etNum.setTag(R.id.edit_keyboard_type, KeyboardType.NUM)
        bindView.includeOrder.etPrice.setTag(R.id.edit_keyboard_type, KeyboardType.PRICE)
        bindView.includeDrawLine.etNum.setTag(R.id.edit_keyboard_type, KeyboardType.NUM)

        // Registers each editor with the keyboard and enables key vibration for it.
        safeKeyboard.putEditText(bindView.includeOrder.etNum)
        safeKeyboard.putVibrateEdit(bindView.includeOrder.etNum)
        safeKeyboard.putEditText(bindView.includeOrder.etPrice)
        safeKeyboard.putVibrateEdit(bindView.includeOrder.etPrice)
        safeKeyboard.putEditText(bindView.includeDrawLine.etNum)
        safeKeyboard.putVibrateEdit(bindView.includeDrawLine.etNum)
        // Price-type keys switch the order mode and show the type's name as the price hint.
        // Plus/minus keys step the price by tickSize or the lot by 1, and updatePrice writes the
        // result back to the matching field.
        safeKeyboard.setOnKeyClickListener { type, _ ->
            when (type) {
                // Every named price type except market becomes a LIMIT order with DAY validity.
                // The actual price is resolved later in calculateOrderPrice.
                KeyType.Opponent.type -> {
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.OPPONENT_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_opponent))
                }
                KeyType.BuyOne.type -> {
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.BUY_ONE_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_buy_one))
                }
                KeyType.SellOne.type -> {
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.SELL_ONE_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_sell_one))
                }
                KeyType.SurPrice.type -> {
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.SUR_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_sur_price))
                }
                // Market is the only key that sets MARKET/IOC; getOrderHint then leaves the price
                // line out.
                KeyType.MarketPrice.type -> {
                    orderType = OrderType.MARKET
                    expireType = ExpireType.IOC.type
                    priceType = PriceType.MARKET_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_market_price))
                }
                KeyType.Newest.type -> {
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.NEWEST_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_newest))
                }
                KeyType.Speediness.type -> {
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.SPEEDINESS_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_speediness))
                }
                KeyType.PricePlus.type -> {
                    // 这里限定为限价订单才能加减
                    if (priceType == PriceType.LIMIT_PRICE && orderPrice.isNotEmpty()) {
                        // BigDecimal keeps the larger scale, so a price of "100.5" with tick
                        // "0.05" becomes "100.55".
                        orderPrice = BigDecimal(orderPrice).add(BigDecimal(tickSize)).toString()
                        updatePrice(orderPrice, KeyType.PricePlus.type)
                    }
                }
                KeyType.PriceMinus.type -> {
                    // Steps down only while the price is above one tick, so it cannot go below
                    // tickSize. With tick 0.05, "0.10" becomes "0.05", and a further press does
                    // nothing.
                    if (priceType == PriceType.LIMIT_PRICE && orderPrice.isNotEmpty() && orderPrice.toDouble() > tickSize.toDouble()) {
                        orderPrice = BigDecimal(orderPrice).subtract(BigDecimal(tickSize)).toString()
                        updatePrice(orderPrice, KeyType.PriceMinus.type)
                    }
                }
                KeyType.NumPlus.type -> {
                    // Lots step by whole units, for example "3" becomes "4".
                    if (orderLot.isNotEmpty()) {
                        orderLot = BigDecimal(orderLot).add(BigDecimal(1)).toString()
                        updatePrice(orderLot, KeyType.NumPlus.type)
                    }
                }
                KeyType.NumMinus.type -> {
                    // Keeps the lot at 1 or more: "2" becomes "1", and "1" stays.
                    if (orderLot.isNotEmpty() && orderLot.toInt() > 1) {
                        orderLot = BigDecimal(orderLot).subtract(BigDecimal(1)).toString()

                        updatePrice(orderLot, KeyType.NumMinus.type)
                    }
                }
            }
        }
    }

    private fun initEditListener() {
        bindView.includeOrder.etNum.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // An empty lot field falls back to the contract's default lot. The value is pushed
            // into drawLineInfo so the drawn line shows the same lot.
            override fun afterTextChanged(s: Editable?) {
                val lot = s.toString().trim()
                orderLot = if (lot.isEmpty()) {
                    contractInfoBean.orderDefaultNum
                } else {
                    lot
                }
                bindView.chart.drawLineInfo.orderLot = orderLot
                bindView.chart.updateDrawLineInfo()
            }
        })

        bindView.includeOrder.etPrice.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Tracks what the user types as orderPrice, and uses the hint to decide the order
                // mode.
                val oPrice = s.toString().trim()
                val oHint = bindView.includeOrder.etPrice.hint.toString().trim()

                orderPrice = oPrice
                // With neither text nor hint, the order falls back to market mode through
                // resetOrderInfo.
                if (oPrice.isEmpty() && oHint.isEmpty()) {
                    resetOrderInfo()
                    return
                }
                // Typing a price while a price-type hint is shown switches to a plain LIMIT_PRICE
                // order valid for the day.
                if (oPrice.isNotEmpty() && oHint.isNotEmpty()) {
                    orderType = OrderType.LIMIT
                    priceType = PriceType.LIMIT_PRICE
                    expireType = ExpireType.DAY.type
                }
                // Shows the raw price on both buttons. When the text comes from updatePrice,
                // setTradeText overwrites these labels right after.
                bindView.includeOrder.tvBuyTx.text = oPrice
                bindView.includeOrder.tvSellTx.text = oPrice
            }
        })

        bindView.includeDrawLine.etNum.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Same rule as the flash-order lot field: empty falls back to the default lot, and the
            // value is mirrored into drawLineInfo.
            override fun afterTextChanged(s: Editable?) {
                val lot = s.toString().trim()
                orderLot = if (lot.isEmpty()) {
                    contractInfoBean.orderDefaultNum
                } else {
                    lot
                }
                bindView.chart.drawLineInfo.orderLot = orderLot
                bindView.chart.updateDrawLineInfo()
            }
        })

    }

    private fun initOrder() {
        // Buy opens a position. The price comes from calculateOrderPrice for the current price
        // type and is then snapped to the tick.
        bindView.includeOrder.rlBuy.onClick {
            clickSideType = SideType.BUY
            tradeType = TradeType.OPEN
            // 点击下单按钮时计算并记录下单价格
            orderPrice = calculateOrderPrice(clickSideType.type)
            // Snapping happens before the hint is built, so the confirmation shows the exact price
            // that createOrder will send.
            formatOrderPrice()
            val hint = getOrderHint()
            tradeHintPopWindow.setHint(hint)
            showTradeHint()
        }
        bindView.includeOrder.rlSell.onClick {
            clickSideType = SideType.SELL
            tradeType = TradeType.OPEN
            orderPrice = calculateOrderPrice(clickSideType.type)
            formatOrderPrice()
            val hint = getOrderHint()
            tradeHintPopWindow.setHint(hint)
            showTradeHint()
        }

        // The single close button acts on currentPositionSide. A buy-side position is closed with
        // a sell, a sell-side position with a buy. At -1 no branch matches and nothing happens.
        bindView.includeOrder.llCloseAPosition.onClick {
            when (currentPositionSide) {
                SideType.BUY_MARKET.type, SideType.BUY_LIMIT.type -> {
                    closeAPositionSellClick()
                }
                SideType.SELL_MARKET.type, SideType.SELL_LIMIT.type -> {
                    closeAPositionBuyClick()
                }
            }
        }

        bindView.includeOrder.llCloseAPositionBuy.onClick { closeAPositionBuyClick() }
        bindView.includeOrder.llCloseAPositionSell.onClick { closeAPositionSellClick() }


        // Each confirmation popup runs its action only from this click. When showTradeHintPop is
        // off, the show* methods call the action directly instead.
        tradeHintPopWindow.setClickListener(object : TradeHintPopWindow.OnClickListener {
            override fun click() {
                createOrder()
            }
        })

        tradeCancelPopWindow.setClickListener(object : TradeHintPopWindow.OnClickListener {
            override fun click() {
                cancelOrder()
            }
        })
        tradeModifyPopWindow.setClickListener(object : TradeHintPopWindow.OnClickListener {
            override fun click() {
                modifyOrder()
            }
        })
    }

    /**
     * 平仓---买平
     */
    private fun closeAPositionBuyClick() {
        // Closing with a buy uses the same price path as opening, but with tradeType CLOSE. That
        // changes which side of the book OPPONENT_PRICE and SUR_PRICE start from.
        clickSideType = SideType.BUY
        tradeType = TradeType.CLOSE
        orderPrice = calculateOrderPrice(clickSideType.type)
        formatOrderPrice()
        val hint = getOrderHint()
        tradeHintPopWindow.setHint(hint)
        showTradeHint()
    }

    /**
     * 平仓--卖平
     */
    private fun closeAPositionSellClick() {
        // Closing with a sell mirrors closeAPositionBuyClick with SELL.
        clickSideType = SideType.SELL
        tradeType = TradeType.CLOSE
        orderPrice = calculateOrderPrice(clickSideType.type)
        formatOrderPrice()
        val hint = getOrderHint()
        tradeHintPopWindow.setHint(hint)
        showTradeHint()
    }

    /**
     * Builds the confirmation text as label/value pairs separated by blank lines: contract, side,
     * open/close, order type and lot. The price pair is added only when the price type is not
     * market.
     */
    private fun getOrderHint(): String {

        return (UiUtil.getResString(requireContext(), R.string.s_contract_name) + ":  " + contractInfoBean.name
                + "\n\n" + UiUtil.getResString(requireContext(), R.string.s_deal) + ":  " + UiUtil.getSideType(
            requireContext(),
            clickSideType.type
        )
                + "\n\n" + UiUtil.getResString(requireContext(), R.string.s_kai_ping) + ":  " + UiUtil.getTradeType(
            requireContext(),
            tradeType.type
        )
                + "\n\n" + UiUtil.getResString(requireContext(), R.string.s_order_type)  + ":  " + UiUtil.getOrderType(
            requireContext(),
            orderType.type
        )
                + "\n\n" + UiUtil.getResString(requireContext(), R.string.s_amount)  + ":  " + orderLot
                + if (priceType != PriceType.MARKET_PRICE) {
            "\n\n" + UiUtil.getResString(requireContext(), R.string.s_price) + ":  " + orderPrice.formatPrice()
        } else {
            ""
        })
    }

    /**
     * A limit order with price "0" means no quote was available, for example BUY_ONE_PRICE before
     * the first book message, or SUR_PRICE with an empty book. It is refused with a toast before
     * any popup or request.
     */
    private fun showTradeHint() {
        if (orderType == OrderType.LIMIT && orderPrice == "0") {
            toast(UiUtil.getResString(requireContext(), R.string.s_no_offer_at_present))
            return
        }
        // With the preference off, the order is sent immediately with no confirmation.
        if (showTradeHintPop) {
            XPopup.Builder(context).hasShadowBg(false).isTouchThrough(true).isCenterHorizontal(true)
                .asCustom(tradeHintPopWindow)
                .show()
        } else {
            createOrder()
        }
    }

    /**
     * Unlike showTradeHint, this does not check for a "0" price.
     */
    private fun showTradeModifyHint() {
        if (showTradeHintPop) {
            XPopup.Builder(context).hasShadowBg(false).isTouchThrough(true).isCenterHorizontal(true)
                .asCustom(tradeModifyPopWindow)
                .show()
        } else {
            modifyOrder()
        }
    }

    /**
     * Confirms cancellation of operateOrderId, or cancels at once when confirmations are off.
     */
    private fun showTradeCancelHint() {
        if (showTradeHintPop) {
            XPopup.Builder(context).hasShadowBg(false).isTouchThrough(true).isCenterHorizontal(true)
                .asCustom(tradeCancelPopWindow)
                .show()
        } else {
            cancelOrder()
        }
    }

    /**
     * Hides the drawn line and detaches it from any order (no id, side 0, unchanged), then
     * restores the panel buttons to their idle backgrounds.
     */
    private fun resetDrawLineView() {
        bindView.chart.goneDrawLineView()
        bindView.chart.drawLineInfo.orderId = ""
        bindView.chart.drawLineInfo.orderSide = 0
        bindView.chart.drawLineInfo.isChange = false
        bindView.includeDrawLine.tvBuyType.setBackgroundResource(R.drawable.bg_rect_left_6162_4)
        bindView.includeDrawLine.tvSellType.setBackgroundResource(R.drawable.bg_rect_right_6162_4)
        bindView.includeDrawLine.tvDel.setBackgroundResource(R.drawable.bg_rect_3e3e_4)
        bindView.includeDrawLine.tvSave.setBackgroundResource(R.drawable.bg_rect_3e3e_4)
        bindView.includeDrawLine.tvAdd.setBackgroundResource(R.drawable.bg_rect_6162_4)
    }

    /**
     * Only limit orders with a real price are snapped. Market orders, "0" and "" pass through
     * unchanged.
     */
    private fun formatOrderPrice() {
        if (orderType == OrderType.LIMIT && orderPrice != "0") {
            val curPrice = BigDecimal(orderPrice)
            val tick = BigDecimal(tickSize)
            // Rounds to the nearest tick, half up. For price 100.07 and tick 0.05: 100.07 / 0.05 =
            // 2001.4, which rounds to 2001, and 2001 × 0.05 = 100.05. A price at or below one tick
            // becomes tickSize itself, so "0.03" becomes "0.05".
            orderPrice = if (curPrice > tick) {
                val tickCount = curPrice.divide(tick, 0, RoundingMode.HALF_UP)
                NumberFormatUtil.format0((tickCount * tick).toDouble())
            } else {
                tickSize
            }
        }
    }

    /**
     * Resolves the price to send from the current price type and quote fields. type is the clicked
     * side code.
     */
    private fun calculateOrderPrice(type: Int): String {
        var calculatePrice = ""
        when (priceType) {
            // Market, newest and speediness prices all use the last traded price.
            PriceType.MARKET_PRICE, PriceType.NEWEST_PRICE, PriceType.SPEEDINESS_PRICE -> {
                calculatePrice = lastPrice
            }
            PriceType.BUY_ONE_PRICE -> {
                calculatePrice = bidPrice
            }
            PriceType.SELL_ONE_PRICE -> {
                calculatePrice = askPrice
            }
            // The opponent price depends on both side and open/close. Buy-open and sell-close take
            // the ask; buy-close and sell-open take the bid.
            PriceType.OPPONENT_PRICE -> {
                if (type == SideType.BUY.type) {
                    calculatePrice = if (tradeType == TradeType.OPEN) askPrice else bidPrice
                } else {
                    calculatePrice = if (tradeType == TradeType.OPEN) bidPrice else askPrice
                }
            }
            PriceType.SUR_PRICE -> {
                // Needs both bid and ask. If either is still "0", the result is "0", which
                // showTradeHint rejects.
                if (askPrice != "0" && bidPrice != "0") {
                    val ask = BigDecimal(askPrice)
                    val bid = BigDecimal(bidPrice)
                    val tick = BigDecimal(tickSize)
                    val orderSup = BigDecimal(contractInfoBean.orderDefaultSup)
                    if (type == SideType.BUY.type) {
                        // Moves orderDefaultSup ticks past the quote. With ask 100.5, bid 100.4,
                        // tick 0.1 and orderDefaultSup 2, buy-open gives 100.7, buy-close 100.6,
                        // sell-open 100.2 and sell-close 100.3.
                        calculatePrice = if (tradeType == TradeType.OPEN) {
                            (ask + (tick * orderSup)).toString()
                        } else {
                            (bid + (tick * orderSup)).toString()
                        }
                    } else {
                        calculatePrice = if (tradeType == TradeType.OPEN) {
                            (bid - (tick * orderSup)).toString()
                        } else {
                            (ask - (tick * orderSup)).toString()
                        }
                    }
                } else {
                    calculatePrice = "0"
                }
            }
            else -> {
                // Any other price type, including a typed LIMIT_PRICE, keeps orderPrice as
                // entered.
                calculatePrice = orderPrice
            }
        }
        return calculatePrice
    }

    /**
     * Builds the request from the contract identifiers, the lot as text and the open/close flag.
     */
    private fun createOrder() {
        val createParam = JSONObject()
        createParam["exchange_no"] = contractInfoBean.exchangeNo
        createParam["commodity_type"] = contractInfoBean.instrumentType
        createParam["commodity_no"] = contractInfoBean.instrumentNo
        createParam["contract_no"] = contractInfoBean.contractNo

        createParam["volume"] = orderLot
        createParam["flag"] = tradeType.type
        // Price is sent only for limit orders. The "type" field combines side and order type into
        // one of four SideType codes.
        if (orderType == OrderType.LIMIT) {//限价
            createParam["price"] = orderPrice
            createParam["type"] = if (clickSideType.type == SideType.BUY.type) {  // 限价买
                SideType.BUY_LIMIT.type
            } else {//限价卖
                SideType.SELL_LIMIT.type
            }

        } else {//市价
            createParam["type"] = if (clickSideType.type == SideType.BUY.type) {  // 市价买
                SideType.BUY_MARKET.type
            } else {//市价卖
                SideType.SELL_MARKET.type
            }
        }

        // The result callback is empty.
        viewModel.createOrder(createParam, { })
    }

    private fun cancelOrder() {
        viewModel.cancelOrder(operateOrderId) { }
    }

    /**
     * Modifies operateOrderId with the current lot and price. Both come from the draw-line panel
     * when saved from there.
     */
    private fun modifyOrder() {
        var param = JSONObject()
        param["order_sys_id"] = operateOrderId
        param["volume"] = orderLot
        param["price"] = orderPrice
        viewModel.modifyOrder(param) { }
    }

    /**
     * Returns to market mode with an empty price. The hint and both button labels show the
     * market-price text.
     */
    private fun resetOrderInfo() {
        orderType = OrderType.MARKET
        priceType = PriceType.MARKET_PRICE
        expireType = ExpireType.IOC.type
        orderPrice = ""
        bindView.includeOrder.etPrice.setHint(
            UiUtil.getResString(requireContext(), R.string.s_market_price)
        )
        setTradeText(UiUtil.getResString(requireContext(), R.string.s_market_price))
    }

    /**
     * Clears the typed price so the new price type takes over. setText("") runs the etPrice
     * watcher with an empty price while the old hint is still in place, and only then is the new
     * hint set.
     */
    private fun setEditHint(str: String) {
        orderPrice = ""
        bindView.includeOrder.etPrice.setText("")
        bindView.includeOrder.etPrice.setHint(str)
        setTradeText(str)
    }

    /**
     * Puts the cursor at the end so further key presses append.
     */
    private fun setEditPriceText(price: String) {
        bindView.includeOrder.etPrice.setText(price)
        bindView.includeOrder.etPrice.setSelection(price.length)
    }

    private fun setNumPriceText(price: String) {
        bindView.includeOrder.etNum.setText(price)
        bindView.includeOrder.etNum.setSelection(price.length)
    }

    /**
     * Button labels read as the price or price-type text followed by the buy or sell suffix.
     */
    private fun setTradeText(price: String) {
        bindView.includeOrder.tvBuyTx.text = price + UiUtil.getResString(requireContext(),R.string.s_market_buy)
        bindView.includeOrder.tvSellTx.text = price + UiUtil.getResString(requireContext(),R.string.s_market_sell)
    }

    /**
     * Price steps update the price field and both button labels, and lot steps update only the lot
     * field. Any other key type is ignored.
     */
    private fun updatePrice(newPrice: String, type: Int) {
        if (type == KeyType.PricePlus.type || type == KeyType.PriceMinus.type) {
            setEditPriceText(newPrice)
            setTradeText(newPrice)
        } else if (type == KeyType.NumPlus.type || type == KeyType.NumMinus.type) {
            setNumPriceText(newPrice)
        }
    }

    private fun initChartTargetPopWindow() {
        myMasterChartTargetPopWindow.setClickListener(object : ChartTargetPopWindow.OnClickListener {
            override fun click(targetName: String, targetType: Int) {
                // Marks the clicked main indicator in the full list, which holds the same bean
                // objects as masterTypeList, shows its name, and swaps the chart index. The
                // selection is saved in onPause.
                for (bean in masterAllTypeList) {
                    bean.isSel = bean.chartType == targetType
                }
                bindView.tvMasterType.text = targetName
                kChartConfig.index = TargetUtil.getMasterChartTarget(targetType)
                kChartConfig.index?.textMarginLeft = auxiliaryTitleXOffset
                bindView.chart.notifyChanged()

                myMasterChartTargetPopWindow.dismiss()
            }
        })
        myAuxiliaryChartTargetPopWindow.setClickListener(object : ChartTargetPopWindow.OnClickListener {
            override fun click(targetName: String, targetType: Int) {
                // The clicked type is looked up in auxiliaryChartTargetList with !!, so the popup
                // must only offer types 1 to 4.
                for (bean in auxiliaryAllList) {
                    bean.isSel = bean.chartType == targetType
                }
                bindView.tvAuxiliaryType.text = targetName
                resetAuxiliaryChart(auxiliaryChartTargetList[targetType]!!)
                bindView.chart.notifyChanged()

                myAuxiliaryChartTargetPopWindow.dismiss()
            }
        })
    }

    /**
     * Places fac in slot auxiliaryTypeIndex, clears every sub-chart, and re-adds the slots below
     * auxiliaryNum + 1. With the current values that shows fac alone under the main chart.
     */
    private fun resetAuxiliaryChart(fac: AbsChildChartFactory<*>) {
        //刷新副图态勾选
        mChildChartFactories[auxiliaryTypeIndex] = fac
        clearAuxiliaryChart()
        //重新添加副图
        val map = mChildChartFactories
        val it = map.entries.iterator()
        while (it.hasNext()) {
            val entry = it.next()
            val key = entry.key
            val value = entry.value
            if (key < auxiliaryNum + 1) {
                chartConfig.addChildCharts(value)
            }
        }
    }

    /**
     * Removes through the iterator so the live childChartFactories collection is changed in place.
     * Both kChartFactory and timeBarFactory must already exist, or the !! throws.
     */
    private fun clearAuxiliaryChart() {
        val it = chartConfig.childChartFactories.iterator()
        while (it.hasNext()) {
            val value = it.next()
            if (value != kChartFactory!! && value != timeBarFactory!!) {
                it.remove()
            }
        }
    }

    /**
     * Colours a price against the previous close: up_color above, down_color below and equal_color
     * when equal. The two colours are swapped when the rises mode is not red-rises. With no
     * previous close, the colour is left unchanged.
     */
    private fun setTxColorByPrice(price: String, view: TextView){
        var preClosingPrice = contractInfoBean.preClosingPrice
        if (preClosingPrice.isNotEmpty()){
            if (price.toDouble() > preClosingPrice.toDouble()){
                if (risesAndFallsMode == "red_rises_and_green_falls"){
                    view.setTextColor(UiUtil.getResColor(R.color.up_color))
                }else{
                    view.setTextColor(UiUtil.getResColor(R.color.down_color))
                }
            }else if (price.toDouble() < preClosingPrice.toDouble()){
                if (risesAndFallsMode == "red_rises_and_green_falls"){
                    view.setTextColor(UiUtil.getResColor(R.color.down_color))
                }else{
                    view.setTextColor(UiUtil.getResColor(R.color.up_color))
                }
            }else{
                view.setTextColor(UiUtil.getResColor(R.color.equal_color))
            }
        }
    }

    /**
     * Sums positions whose exchange + instrument + contract string equals this contract's. Lots
     * are parsed as BigDecimal and truncated by toInt.
     */
    private fun initPositionCount() {
        val instrumentCode = contractInfoBean.exchangeNo + contractInfoBean.instrumentNo + contractInfoBean.contractNo
        positionBuyNum = 0
        positionSellNum = 0
        positionDetailList.forEach {
            if (instrumentCode == it.exchangeNo + it.instrumentNo + it.contractNo) {
                val openLot = BigDecimal(it.openLot)
                // Sell-side entries count toward positionBuyNum, and every other side toward
                // positionSellNum.
                if (it.side == SideType.SELL_MARKET.type || it.side == SideType.SELL_LIMIT.type) {
                    positionBuyNum += openLot.toInt()
                } else {
                    positionSellNum += openLot.toInt()
                }
            }
        }
    }

    /**
     * Receives websocket payloads on the main thread. The payload is parsed once for its event
     * field (POSITION and ORDERS). Then msgId selects OPEN, QUOTE or BOOK, and any msgId
     * containing the CHART event is handled as a candle update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage) {
        // The message body is assumed to be a JSON String; any other type makes this cast throw.
        val wsMessage: String = event.msg as String
        val wsBean = GsonUtil.gson.fromJson(wsMessage, WebsocketBean::class.java)
        if (wsBean?.event == WebSocketEvent.POSITION.event) {
            // 持仓
            val tmp: WsPositionEventBean = GsonUtil.gson.fromJson(wsMessage, WsPositionEventBean::class.java)

            val positionBean = tmp.data

            // The first data message after a batch end starts a new batch by clearing the list.
            if (!isFirstPosition) {
                positionDetailList.clear()
                isFirstPosition = true
            }

            // Each message with data adds one position. A message with null data ends the batch:
            // counts are recomputed, the close buttons are relabelled, and the batch is marked
            // finished.
            if (positionBean != null) {
                val detail = PositionDetail()
                detail.openLot = positionBean.volume
                detail.openPrice = positionBean.price
                detail.side = positionBean.type
                detail.exchangeNo = positionBean.exchange_no
                detail.instrumentNo = positionBean.commodity_no
                detail.contractNo = positionBean.contract_no
                detail.instrumentType = positionBean.commodity_type
                detail.contractCode = positionBean.commodity_no + positionBean.contract_no
                positionDetailList.add(detail)
            } else {
                // 内容为空时刷新持仓数量
                initPositionCount()
                updateCloseOutPositionNum()
                isFirstPosition = false
            }

        } else if (wsBean?.event == WebSocketEvent.ORDERS.event) {
            // 委托
            val tmp = GsonUtil.gson.fromJson(wsMessage, WsOrdersEventBean::class.java)
            val wsOrder = tmp.data

            // Orders follow the same batching as positions.
            if (!isFirstOrder) {
                orderDetailList.clear()
                isFirstOrder = true
            }

            if (wsOrder != null) {
                val order = OrderBean()
                order.id = wsOrder.order_sys_id
                order.contractCode = "${wsOrder.commodity_no}${wsOrder.contract_no}"
                order.exchangeNo = wsOrder.exchange_no
                order.instrumentNo = wsOrder.commodity_no
                order.contractNo = wsOrder.contract_no
                order.orderPrice = wsOrder.price
                order.side = wsOrder.type
                // order_state is a character code converted to a one-character string so it can be
                // compared with OrderStatus values.
                order.orderStatus = wsOrder.order_state.toChar().toString()
                order.orderLot = wsOrder.volume
                order.executeLot = wsOrder.order_match_qty
                order.orderTime = wsOrder.insert_time

                // Only submitted, accepted or queued orders are kept as working orders that can be
                // drawn as lines.
                if (order.orderStatus == OrderStatus.SUBMIT.type ||
                    order.orderStatus == OrderStatus.ACCEPT.type ||
                    order.orderStatus == OrderStatus.QUEUED.type
                ) {
                    orderDetailList.add(order)
                }

            } else {
                // At the end of a batch the working orders are handed to DrawLineOrderManager, and
                // the chart reloads the lines for this contract.
                isFirstOrder = false
            //挂单即画线的线
            DrawLineOrderManager.setWorkingOrders(orderDetailList)
            bindView.chart.setDrawLineList(DrawLineOrderManager.getDrawLineListById(contractId))
            }
        }


        when (event.msgId) {
            WebSocketEvent.OPEN.event -> {
                // After the socket opens again, subscriptions are reissued, but only while the
                // activity is shown.
                if (isActivityShow()) {
                    subscribe()
                }
            }
            WebSocketEvent.QUOTE.event -> {
                // 行情
                val starBean = GsonUtil.gson.fromJson(wsMessage, StockBean::class.java)

                if (!starBean.data.isNullOrEmpty()) {
                    val dataBean = starBean.data!![0]
                    val bean = contractInfoBean
                    if (bean != null) {
                        // Built the same way as contractSubId, so only quotes for this contract
                        // are applied.
                        val subKey = bean.instrumentNo + bean.exchangeNo + "_" + bean.contractNo
                        if (starBean.symbol == subKey) {

                            lastPrice = dataBean.last_price
                            // Updates the contract's previous close from the quote.
                            // setTxColorByPrice and the book display read it afterwards.
                            bean.preClosingPrice = dataBean.pre_close_price

                            // 最新价
                            val curPrice = BigDecimal(dataBean.last_price)
                            // 昨收
                            val prePrice = BigDecimal(dataBean.pre_close_price)

                            // 100
                            val hundred = BigDecimal(100)
                            // Change rate is (last − previous close) / previous close, at 5
                            // decimals rounded half up, then × 100. For last 105 and previous 100:
                            // 5 / 100 = 0.05000, giving 5.00000, shown through formatPrice2 with
                            // "%".
                            val changeValue = curPrice.subtract(prePrice).toString()

                            // 涨跌幅
                            val changeRate =
                                curPrice.subtract(prePrice).divide(prePrice, 5, RoundingMode.HALF_UP)
                                    .multiply(hundred).toString()

                            // Colours and fills the last price and the change rate.
                            initPriceInfo(dataBean.last_price, changeValue, changeRate)

                            // 总成交量
                            bindView.includePrice.tvTotalQty.text = dataBean.volume
                            // 现持仓量
                            bindView.includePrice.tvPositionQty.text = dataBean.open_interest

                            // A one-value flow that redraws the chart after each quote. flowOn
                            // only moves the emit to IO; the collect, and so notifyChanged, runs
                            // in lifecycleScope.
                            lifecycleScope.launch {
                                flow { emit(lastPrice) }
                                    .flowOn(Dispatchers.IO)  // 异步执行
                                    .catch { it.printStackTrace() }  // 错误处理
                                    .collect { bindView.chart.notifyChanged() }  // 收集结果并处理
                            }
                            //可开手数
                            lifecycleScope.launch {
                                // Trade capacity is loaded on IO per quote. Errors go to
                                // ignoreTradeCapacityError, and results go to
                                // TradeCapacityCollector, which holds this fragment.
                                flow<TradeCapacityBean> { emitTradeCapacity(this) }
                                    .flowOn(Dispatchers.IO)
                                    .catch { ignoreTradeCapacityError(it) }
                                    .collect(TradeCapacityCollector(this@TimeLineChartFragment))
                            }

                        }
                    }
                }
            }
            WebSocketEvent.BOOK.event -> {
                // 盘口
                val tmpBook = GsonUtil.gson.fromJson(wsMessage, WsBookEventBean::class.java)
                // Bid and ask are always stored for pricing, but the book rows are filled only
                // after a previous close is known, because their colouring compares against it.
                if (!tmpBook.data.isNullOrEmpty() && tmpBook.symbol == contractSubId) {
                    val bookDetail = tmpBook.data!![0]
                    bidPrice = bookDetail.bid1_price
                    askPrice = bookDetail.ask1_price
                    val preClosingPrice = contractInfoBean!!.preClosingPrice.orEmpty()
                    val isEmpty = preClosingPrice.isEmpty()
                    // 买1价
                    if (!isEmpty) {
                        setTxColorByPrice(bidPrice, bindView.includePrice.tvBuyPrice)

                        bindView.includePrice.tvBuyPrice.text = bidPrice.formatPrice()
                        bindView.includePrice.tvBuyNum.text = bookDetail.bid1_volume
                    }
                    // 卖1价
                    if (!isEmpty) {
                        setTxColorByPrice(askPrice, bindView.includePrice.tvSellPrice)

                        bindView.includePrice.tvSellPrice.text = askPrice.formatPrice()
                        bindView.includePrice.tvSellNum.text = bookDetail.ask1_volume
                    }
                }
            }
        }

        // k线
        if (event.msgId.contains(WebSocketEvent.CHART.event)) {
            val chartWsTmp = GsonUtil.gson.fromJson(wsMessage, WsChartBean::class.java)
            val dataTmp = chartWsTmp.data
            if (!dataTmp.isNullOrEmpty()) {
                // Live candles are applied only once the session end time is known and the pushed
                // candle is not later than it.
                if (kLineEndTime != 0L && kLineEndTime >= dataTmp[0].time) {
                    val data = dataTmp[0]

                    // 去掉空的占位k线
                    val kEntities = chartConfig.kEntities
                        .filter { it.flag != 1 }
                        .toMutableList()

                    // Needs at least one real candle after placeholders (flag 1) are filtered out,
                    // so it depends on the initial load having supplied data.
                    val last = kEntities.last()

                    val rawDate = data.time
                    // A push with the same time updates the last real candle in place. A later
                    // time appends a new candle, and an earlier one changes nothing.
                    if (rawDate == last.time) {
                        // 更新
                        last.highPrice = data.high.toFloat()
                        last.lowPrice = data.low.toFloat()
                        last.openPrice = data.open.toFloat()
                        last.closePrice = data.close.toFloat()
                        last.volume = data.volume
                        last.time = data.time
                    } else if (rawDate > last.time) {
                        // 添加新的k线
                        val entity = KEntity(
                            data.high.toFloat(),
                            data.low.toFloat(),
                            data.open.toFloat(),
                            data.close.toFloat(),
                            data.volume,
                            data.time
                        )
                        kEntities.add(entity)
                    }

                    // 用空k线补齐到结束时间
                    val diff = (kLineEndTime - last.time) / (60 * 1000)
                    if (diff > 0) {
                        // Padding density: up to 50 minutes adds one empty candle per minute, and
                        // more adds one per five. For 30 minutes, step = 30 candles; for 120
                        // minutes, step = 24. The last one carries kLineEndTime.
                        val count: Int = if (diff <= 50) 1 else 5
                        val step = (diff / count).toInt()
                        for (i in 1..step) {
                            val entity = KEntity.obtainEmptyKEntity()
                            if (i == step) {
                                entity.time = kLineEndTime
                            }
                            kEntities.add(entity)
                        }
                    }


                    // The whole list is replaced, so the placeholders filtered out above are
                    // rebuilt on every push.
                    chartConfig.setKEntities(kEntities)
                    bindView.chart.notifyChanged()
                }
            }
        }

    }

    /**
     * Labels the buy-close and sell-close buttons with their lot counts, or with the no-position
     * text when a count is 0. The largest matching position then sets currentPositionSide and the
     * single close button's label.
     */
    private fun updateCloseOutPositionNum() {
        bindView.includeOrder.tvCloseAPositionBuy.text =  if (positionBuyNum == 0) {
            UiUtil.getResString(requireContext(), R.string.s_no_position)
        } else {
            UiUtil.getResString(requireContext(), R.string.s_amount) + "($positionBuyNum)"
        }
        bindView.includeOrder.tvCloseAPositionSell.text =  if (positionSellNum == 0) {
            UiUtil.getResString(requireContext(), R.string.s_no_position)
        } else {
            UiUtil.getResString(requireContext(), R.string.s_amount) + "($positionSellNum)"
        }
        // Positions are ordered by openLot, largest first, and the first one whose contractCode
        // equals the contract's code wins.
        val find = positionDetailList.sortedByDescending { it.openLot }
            .find { it.contractCode == contractInfoBean.code }
        if (find == null) {
            setCloseAPositionTxEmpty()
            currentPositionSide = -1
        } else {
            currentPositionSide = find.side
            // A buy-side position is labelled as a sell-close using positionSellNum; any other
            // side is labelled as a buy-close using positionBuyNum.
            if (currentPositionSide == SideType.BUY_MARKET.type || find.side == SideType.BUY_LIMIT.type) {
                setCloseAPositionTxBuy()
            } else {
                setCloseAPositionTxSell()
            }
        }
    }

    /**
     * With no position, the single close button shows the sell-close text and the no-position
     * count.
     */
    private fun setCloseAPositionTxEmpty() {
        bindView.includeOrder.tvCloseAPositionTx.text = UiUtil.getResString(requireContext(), R.string.s_close_a_position_sell)
        bindView.includeOrder.tvCloseAPositionNum.text =  UiUtil.getResString(requireContext(), R.string.s_no_position)
    }

    private fun setCloseAPositionTxBuy() {
        bindView.includeOrder.tvCloseAPositionTx.text = UiUtil.getResString(requireContext(), R.string.s_close_a_position_sell)
        bindView.includeOrder.tvCloseAPositionNum.text =  UiUtil.getResString(requireContext(), R.string.s_amount) + "($positionSellNum)"

    }

    private fun setCloseAPositionTxSell() {
        bindView.includeOrder.tvCloseAPositionTx.text = UiUtil.getResString(requireContext(), R.string.s_close_a_position_buy)
        bindView.includeOrder.tvCloseAPositionNum.text =  UiUtil.getResString(requireContext(), R.string.s_amount) + "($positionBuyNum)"
    }

    //价格赋值
    private fun initPriceInfo(lastPrice: String, changeValue: String, changeRate: String) {
        // Both the last price and the change rate are coloured by the last price compared with the
        // previous close.
        setTxColorByPrice(
            lastPrice,
            bindView.includePrice.tvLastPrice
        )
        setTxColorByPrice(
            lastPrice,
            bindView.includePrice.tvChange
        )
        bindView.includePrice.tvLastPrice.text =
            lastPrice.formatPrice()
        bindView.includePrice.tvChange.text =
            changeRate.formatPrice2() + "%"
    }

    //初始化
    private fun initStockChart() {
        // Every factory must be created before the !! registrations below, and before the main
        // chart, time bar and volume chart are added.
        initKChart()
        initVolumeChart()
        initTimeBar()
        initMacdChart()
        initKdjChart()
        initRsiChart()


        // Keys match ChartTargetBean.chartType for VOL, MACD, KDJ and RSI.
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


        // Zoom is limited to between 1× and 4×, with scroll and zoom gestures on and four
        // horizontal grid lines.
        chartConfig.apply {

            scaleFactorMax = 4f
            scaleFactorMin = 1f
            isScaleAble = true
            isScrollAble = true
            gridHorizontalLineCount = 4
            // When the user moves or edits a drawn line, the chart reports its side and lot. The
            // side buttons and both lot fields follow, and the line is marked changed so that save
            // and delete become active.
            setOnDrawLineChangeListener(object : OnDrawLineChangeListener {
                override fun onDrawLineChange(orderSide: Int, orderLot: String) {
                    clickSideType =
                        if (orderSide == SideType.BUY.type) {//买
                            bindView.includeDrawLine.tvBuyType.setBackgroundResource(
                                R.drawable.bg_rect_left_ff8d_4
                            )
                            bindView.includeDrawLine.tvSellType.setBackgroundResource(
                                R.drawable.bg_rect_right_6162_4
                            )
                            SideType.BUY
                        } else {//卖
                            bindView.includeDrawLine.tvBuyType.setBackgroundResource(
                                R.drawable.bg_rect_left_6162_4
                            )
                            bindView.includeDrawLine.tvSellType
                                .setBackgroundResource(R.drawable.bg_rect_right_ff8d_4)
                            SideType.SELL
                        }
                    this@TimeLineChartFragment.orderLot = orderLot
                    bindView.includeDrawLine.etNum.setText(orderLot)
                    bindView.includeOrder.etNum.setText(orderLot)

                    // Without this flag, tvSave and tvDel ignore taps.
                    bindView.chart.drawLineInfo.isChange = true

                    bindView.includeDrawLine.tvDel.setBackgroundResource(
                        R.drawable.bg_rect_a742_4
                    )
                    bindView.includeDrawLine.tvSave.setBackgroundResource(
                        R.drawable.bg_rect_6162_4
                    )
                    bindView.includeDrawLine.tvAdd.setBackgroundResource(
                        R.drawable.bg_rect_3e3e_4
                    )

                }
            })


        }
        // Fills the popups and titles from the stored lists. The first visible sub-indicator fills
        // every slot.
        initMasterChartSet()
        initAuxiliaryChartSet()
        // The chart's real height is known only after layout, so sizing is deferred to
        // MyOnGlobalLayoutListener.
        bindView.chart.viewTreeObserver
            .addOnGlobalLayoutListener(MyOnGlobalLayoutListener())

    }

    //主图表设置
    private fun initMasterChartSet() {
        // Appends to masterTypeList without clearing it, so callers must clear it first.
        // setChartTargetPopData does so.
        masterAllTypeList.filter { it.isShow }.forEach {
            masterTypeList.add(it)
        }
        masterTypeList.forEachIndexed { index, bean ->
            bean.sel = index == 0
        }
        myMasterChartTargetPopWindow.setTitle(
            UiUtil.getResString(
                requireContext(),
                R.string.s_master_chart_pointer
            )
        )
        myMasterChartTargetPopWindow.setData(masterTypeList)
        // Shows the first visible indicator's title, which throws if none is visible.
        bindView.tvMasterType.text = masterTypeList[0].title
    }

    //副图表设置
    private fun initAuxiliaryChartSet() {
        // Like initMasterChartSet, this appends, so auxiliaryTypeList must be empty or cleared
        // first.
        auxiliaryAllList.filter { it.isShow }.forEach {
            auxiliaryTypeList.add(it)
        }
        auxiliaryTypeList.forEachIndexed { index, bean ->
            bean.sel = index == 0
        }
        myAuxiliaryChartTargetPopWindow.setTitle(
            UiUtil.getResString(
                requireContext(),
                R.string.s_subgraph_index
            )
        )
        myAuxiliaryChartTargetPopWindow.setData(auxiliaryTypeList)
        // All four slots get the factory of the first visible sub-indicator. The chartType must be
        // a key from 1 to 4 in auxiliaryChartTargetList.
        mChildChartFactories[1] = auxiliaryChartTargetList[auxiliaryTypeList[0].chartType]!!
        mChildChartFactories[2] = auxiliaryChartTargetList[auxiliaryTypeList[0].chartType]!!
        mChildChartFactories[3] = auxiliaryChartTargetList[auxiliaryTypeList[0].chartType]!!
        mChildChartFactories[4] = auxiliaryChartTargetList[auxiliaryTypeList[0].chartType]!!
        bindView.tvAuxiliaryType.text =
            auxiliaryTypeList[0].title
    }

    //初始化k线
    private fun initKChart() {
        // The main chart factory draws into bindView.chart with kChartConfig. The rest of this
        // method configures that config.
        kChartFactory = KChartFactory(
            bindView.chart,
            kChartConfig
        )


        kChartConfig.run {
            indexStrokeWidth = DimensionUtil.dp2px(requireContext(), 0.5f)

            index?.textMarginLeft = auxiliaryTitleXOffset//指标标题起始偏移量
            setOnHighlightListener(object : OnHighlightListener {
                override fun onHighlight(highlight: Highlight) {
                    val idx = highlight.idx
                    val kEntities = chartConfig.kEntities
                    var text = ""
                    idx.let {
                        // A highlight outside the candle list, or on an empty padding candle (flag
                        // 1), leaves the text empty.
                        if (it in kEntities.indices) {
                            val entity = kEntities[it]
                            if (entity.containFlag(1).not()) {
                                //分时k线图
                                if (kChartType is KChartConfig.KChartType.LINE || kChartType is KChartConfig.KChartType.MOUNTAIN) {
                                    val prev = bindView.chart.findFirstNotEmptyKEntityIdxInDisplayArea()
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
                                    // Candle charts show open, close, high, low, the change from
                                    // open to close, and volume, separated by full-width commas.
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
                    // The info line is cleared when the highlight ends.
                    bindView.tvHighlightInfo.text = text
                }

                override fun onHighlightBegin() {
                }

                override fun onHighlightEnd() {

                    bindView.tvHighlightInfo.text = ""
                }
            })

            // The same top margin is used in MyOnGlobalLayoutListener, so the height sum and the
            // label position line up.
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
            // Stroke width for hollow candles and chart lines, in pixels converted from 1dp.
            hollowChartLineStrokeWidth = DimensionUtil.dp2px(requireContext(), 1f)


        }

    }

    /**
     * Volume highlight labels are plain toString values, with no price formatting.
     */
    private fun initVolumeChart() {
        volumeChartFactory = VolumeChartFactory(bindView.chart, volumeChartConfig)
        volumeChartConfig.marginTop = DimensionUtil.dp2px(requireContext(), 5f)
        volumeChartConfig.highlightLabelLeft = HighlightLabelConfig(
            UiUtil.getResColor(R.color.color_a3a3),
            padding = DimensionUtil.dp2px(requireContext(), 5f),
            textSize = DimensionUtil.sp2px(requireContext(), 10f),
            formatter = { it.toString() }
        )
    }

    /**
     * Day-time bar labelled in colour e51d. A label size of 0 is used when showChartXTime is off.
     */
    private fun initTimeBar() {
        timeBarFactory = TimeBarFactory(bindView.chart, timeBarConfig)
        timeBarConfig.highlightLabelBgColor = UiUtil.getResColor(R.color.color_a3a3)
        timeBarConfig.labelTextColor = UiUtil.getResColor(R.color.color_e51d)
        timeBarConfig.type = TimeBarConfig.Type.DayTime()
        timeBarConfig.labelTextSize = if (showChartXTime) 11f.dp2px else 0f

    }

    /**
     * The MACD, KDJ and RSI setups are identical apart from the chart type. They share the same
     * margin, title offset and highlight label style.
     */
    private fun initMacdChart() {
        macdChartFactory = MacdChartFactory(bindView.chart, macdChartConfig)
        macdChartConfig.marginTop = DimensionUtil.dp2px(requireContext(), 5f)
        macdChartConfig.index?.textMarginLeft = auxiliaryTitleXOffset
        macdChartConfig.highlightLabelLeft = HighlightLabelConfig(
            UiUtil.getResColor(R.color.color_a3a3),
            padding = DimensionUtil.dp2px(requireContext(), 5f),
            textSize = DimensionUtil.sp2px(requireContext(), 10f)
        )
    }

    private fun initKdjChart() {
        kdjChartFactory = KdjChartFactory(bindView.chart, kdjChartConfig)
        kdjChartConfig.marginTop = DimensionUtil.dp2px(requireContext(), 5f)
        kdjChartConfig.index?.textMarginLeft = auxiliaryTitleXOffset
        kdjChartConfig.highlightLabelLeft = HighlightLabelConfig(
            UiUtil.getResColor(R.color.color_a3a3),
            padding = DimensionUtil.dp2px(requireContext(), 5f),
            textSize = DimensionUtil.sp2px(requireContext(), 10f)
        )
    }

    private fun initRsiChart() {
        rsiChartFactory = RsiChartFactory(bindView.chart, rsiChartConfig)
        rsiChartConfig.marginTop = DimensionUtil.dp2px(requireContext(), 5f)
        rsiChartConfig.index?.textMarginLeft = auxiliaryTitleXOffset
        rsiChartConfig.highlightLabelLeft = HighlightLabelConfig(
            UiUtil.getResColor(R.color.color_a3a3),
            padding = DimensionUtil.dp2px(requireContext(), 5f),
            textSize = DimensionUtil.sp2px(requireContext(), 10f)
        )
    }

    /**
     * The indicator picker is shown in view mode, without a shadow, and does not move up for the
     * keyboard.
     */
    private fun showMasterChartTargetPopWindow() {
        XPopup.Builder(context)
            .hasShadowBg(false)
            .moveUpToKeyboard(false)
            .isViewMode(true)
            .asCustom(myMasterChartTargetPopWindow).show()
    }

    private fun showAuxiliaryChartTargetPopWindow() {
        XPopup.Builder(context)
            .hasShadowBg(false)
            .moveUpToKeyboard(false)
            .isViewMode(true)
            .asCustom(myAuxiliaryChartTargetPopWindow).show()
    }

    /**
     * Releases the keyboard. If the fragment was visible when destroyed, it broadcasts this
     * contract as JSON under CHANGE_CONTRACT.
     */
    override fun onDestroy() {
        super.onDestroy()
        safeKeyboard.release()
        if (!isHidden) {
            // 通知切换到当前合约
            EventPush.ins()
                .send(WebSocketEvent.CHANGE_CONTRACT.event, Gson().toJson(contractInfoBean))
        }
    }

    /**
     * One-time sizing after the chart's first layout.
     */
    inner class MyOnGlobalLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {


        override fun onGlobalLayout() {
            // Removed first so later layouts do not resize the charts again.
            bindView.chart.viewTreeObserver.removeOnGlobalLayoutListener(this)
            // The space left after the main chart's extra height, the time bar and the top margin
            // is split evenly. With a 1200px chart, 300px extra, a 60px bar and a 21px margin:
            // 1200 − 300 − 60 − 21 = 819, and 819 / 2 = 409.5, which rounds half up to 410. Each
            // sub-chart gets 410px and the main chart 710px.
            val height = bindView.chart.height - kLineAddHeight - timeBarConfig.height -
                    auxiliaryMarginTop

            auxiliaryHeight = BigDecimal(height).divide(
                BigDecimal(2),
                0,
                RoundingMode.HALF_UP
            ).toInt()
            kChartConfig.height = auxiliaryHeight + kLineAddHeight
            volumeChartConfig.height = auxiliaryHeight
            macdChartConfig.height = auxiliaryHeight
            kdjChartConfig.height = auxiliaryHeight
            rsiChartConfig.height = auxiliaryHeight
            // Assigning the config to the chart happens only here, after all heights are set.
            bindView.chart.config = chartConfig
            val barTop = timeBarConfig.height
                val rlAuxiliaryLP = bindView.rlAuxiliaryType.layoutParams as ConstraintLayout.LayoutParams
                // Places the sub-indicator picker just below the main chart. With the numbers
                // above, 60 + 410 + 21 + 300 = 791px from the top.
                rlAuxiliaryLP.topMargin = barTop + auxiliaryHeight + auxiliaryMarginTop + kLineAddHeight
                bindView.rlAuxiliaryType.layoutParams = rlAuxiliaryLP

        }
    }
}
