/*
 * Runs a trading screen for one contract. It shows account figures and quotes, takes order input
 * through SafeKeyboard, and sends new, closing, reversing and modified orders through
 * ViewModelContract. It also feeds five child pages with positions, orders and fills. initView
 * wires the views and listeners, and initData reads the contract from the navigation arguments and
 * subscribes its quote and book streams; onPause cancels those streams and onHiddenChanged
 * restores them. onEvent receives websocket messages on the main thread and updates the bid, ask
 * and last prices, the position, order and fill lists, and the fund map in SubscribeData. Each
 * order button turns the chosen price preset and those quotes into a price, then confirms or sends
 * the order.
 */
package com.example.lib_main.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.fastjson.JSONObject
import com.example.lib_common.event.EventPush
import com.example.lib_common.module.EventMessage
import com.example.lib_common.module.UserCache
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.bindFragment
import com.example.lib_framework.ext.formatPrice
import com.example.lib_framework.ext.formatPrice2
import com.example.lib_framework.ext.getDp2px
import com.example.lib_framework.ext.gone
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.ext.visible
import com.example.lib_framework.helper.ContractListProvide
import com.example.lib_framework.helper.ExpireType
import com.example.lib_framework.helper.OrderStatus
import com.example.lib_framework.helper.OrderType
import com.example.lib_framework.helper.PriceType
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.helper.TradeType
import com.example.lib_framework.helper.TriggerType
import com.example.lib_framework.manager.AppManager
import com.example.lib_framework.manager.FileManager
import com.example.lib_framework.manager.SubscribeData
import com.example.lib_framework.module.BaseBean
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.module.CurrencyBean
import com.example.lib_framework.module.OrderBean
import com.example.lib_framework.module.PositionDetail
import com.example.lib_framework.module.StockBean
import com.example.lib_framework.module.TradeAdapterBean
import com.example.lib_framework.module.TradeExecutionBean
import com.example.lib_framework.module.WsBookEventBean
import com.example.lib_framework.module.WsDealsEventBean
import com.example.lib_framework.module.WsFundEventBean
import com.example.lib_framework.module.WsOrderEventBean
import com.example.lib_framework.module.WsOrdersEventBean
import com.example.lib_framework.module.WsPositionBean
import com.example.lib_framework.module.WsPositionEventBean
import com.example.lib_framework.utils.FinishActivityManager
import com.example.lib_framework.utils.UiUtil
import com.example.lib_keyboard.KeyType
import com.example.lib_keyboard.KeyboardType
import com.example.lib_keyboard.SafeKeyboard
import com.example.lib_keyboard.SafeKeyboardConfig
import com.example.lib_main.R
import com.example.lib_main.adapter.TradeAdapter
import com.example.lib_main.databinding.FragmentTradeBinding
import com.example.lib_main.module.ContractArg
import com.example.lib_main.module.OrderArg
import com.example.lib_main.module.SearchArg
import com.example.lib_main.utils.getFee
import com.example.lib_main.view_model.ViewModelContract
import com.example.lib_main.weights.DrawerPopup
import com.example.lib_main.weights.HintPopWindow
import com.example.lib_main.weights.SelCurrencyPopup
import com.example.lib_main.weights.TradeHintPopWindow
import com.example.lib_net.manager.HttpManager
import com.example.lib_net.manager.WebSocketEvent
import com.example.lib_net.module.WebsocketBean
import com.example.lib_net.utils.GsonUtil
import com.github.yf.stockchart.util.NumberFormatUtil
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.enums.PopupPosition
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
 * Keeps two parallel sets of order state. The main panel uses orderType, priceType, orderPrice,
 * orderLot, clickSideType and tradeType. The position dialogs use the position* fields. The two
 * sets share only the lot, through etNum's watcher and setPositionOrderLot. The order-change
 * overlay keeps its own state in changeOrderBean, changePriceType and the change* quotes.
 */
@SuppressLint("SetTextI18n")
class TradeFragment(layoutRes: Int = R.layout.fragment_trade) :
    BaseMvvmFragment<FragmentTradeBinding, ViewModelContract>(layoutRes) {

    // 修改的订单
    private var changeOrderBean: OrderBean? = null
    private var currencyList : List<CurrencyBean>? = null
    private var totalReceivedRate = "0"
    var needRefresh: Boolean = false

    /**
     * 上一次订阅时间
     * */
    var quoteSubTime = 0L
    /**
     * Epoch seconds of the latest book message for this contract. The BOOK handler compares it
     * with quoteSubTime and subscribes quotes again once the gap exceeds restartSubTime.
     */
    var bookSubTime = 0L

    /**
     * 下单弹窗需要的模型数据
     * */
    var contractInfoBean = ContractInfoBean()
    /**
     * Registers the click, text and keyboard listeners and builds the tabs and pages. initNet,
     * called last, asks for positions, today's orders and fills.
     */
    override fun initView() {
        super.initView()
        initCache()
        initCurrencyPop()
        initClick()
        initLiveData()
        initKeyBoard()
        initEditListener()
        initOrderTradeBtn()
        initViewPager()
        initTradeTab()
        initNet()
    }

    private val tradeAdapter: TradeAdapter by lazy {
        TradeAdapter()
    }

    /**
     * 下单弹框的订单类型，限价、计划
     * */
    var orderType = OrderType.MARKET
    var priceType = PriceType.MARKET_PRICE
    var expireType = ExpireType.IOC.type

    /**
     * 下单弹框的订单类型，限价、条件
     * */
    private lateinit var tradeType: TradeType
    /**
     * The buy, sell and close handlers set this and tradeType before createOrder and getOrderHint
     * read them. Both are lateinit, so reading either before the first button tap throws.
     */
    private lateinit var clickSideType: SideType

    /**
     * Filled by initPositionCount. Lots of sell-side positions in this contract go to
     * positionBuyNum, and lots of all other sides go to positionSellNum. updateCloseOutPositionNum
     * prints both on the close buttons.
     */
    private var positionBuyNum = 0
    private var positionSellNum = 0

    //当前下单弹框的持仓方向类型
    private lateinit var positionTradeType: TradeType

    //当前下单弹框是哪个符号类型
    private var positionSideType = -1

    //当前下单弹框是哪个touchSide类型
    var currentPositionSide = -1

    /**
     * 下单弹框的订单类型  下单弹框用的
     * */
    private var positionOrderType = OrderType.MARKET
    private var positionExpireType = ExpireType.IOC.type

    /**
     * 当前下单弹框的价格
     * */
    var positionOrderPrice = "0"

    /**
     * 当前下单弹框的数量
     * */
    private var positionOrderLot = "1"

    /**
     * bid
     * */
    var bidPrice = "0"// 卖
    /**
     * Best bid and ask come from BOOK messages and the last price from QUOTE messages. "0" means
     * no quote has arrived yet. The price calculators then yield "0", and showTradeHint and
     * showPositionTradeHint refuse a limit order at that price.
     */
    var askPrice = "0"// 买
    var lastPrice = "0"//最新价

    /**
     * 当前下单弹框的价格
     * */
    var orderPrice = "0"
    /**
     * 当前下单弹框的数量
     * */
    private var orderLot = "1"

    /**
     * 持仓列表
     * */
    private var positionDetailList = mutableListOf<PositionDetail>()
    /**
     * 入场单列表
     * */
    private var orderDetailList = mutableListOf<OrderBean>()
    /**
     * 委托单列表
     * */
    private var entrustDetailList = mutableListOf<OrderBean>()

    /**
     * 成交列表
     * */
    private var tradeExecutionList = mutableListOf<TradeExecutionBean>()

    /**
     * Toggled between 1 and 2 by tapping tab 0 or tab 3 while it is already selected, then passed
     * to the position or transaction page.
     */
    private var positionType = 1
    private var transactionType = 1

    /**
     * The pages are created lazily, so the theme forwarders below build any page that does not
     * exist yet. initViewPager lists the five pages in this order, and it must match the order of
     * tradeAdapterList because a tab tap sets vp.currentItem to the tab's index.
     */
    private val contractPositionFragment: ContractPositionFragment by lazy {
        ContractPositionFragment()
    }
    private val contractEntryOrderFragment: ContractEntryOrderFragment by lazy {
        ContractEntryOrderFragment()
    }
    private val contractEntrustFragment: ContractEntrustFragment by lazy {
        ContractEntrustFragment()
    }
    private val contractTransactionFragment: ContractTransactionFragment by lazy {
        ContractTransactionFragment()
    }

    internal val contractChartFragment: ContractChartFragment by lazy {
        ContractChartFragment()
    }

    /**
     * Tab labels in page order. Entries 0 and 3 get new names when those tabs are tapped again.
     * The list is built on first use because it needs requireContext().
     */
    private val tradeAdapterList: List<TradeAdapterBean> by lazy {
        listOf(
            TradeAdapterBean(
                UiUtil.getResString(requireContext(), R.string.s_position_detail), true, true
            ),
            TradeAdapterBean(
                UiUtil.getResString(requireContext(), R.string.s_buy_order), false, false
            ),
            TradeAdapterBean(UiUtil.getResString(requireContext(), R.string.s_entrust), false, false),
            TradeAdapterBean(
                UiUtil.getResString(requireContext(), R.string.s_trade_all_detail), true, false
            ),
            TradeAdapterBean(
                UiUtil.getResString(requireContext(), R.string.s_tendency), false, false
            ),
        )
    }

    /**
     * 主界面数据
     * */
    private var riskRatio = ""
    /**
     * currencyExchange writes these figures for the currency key the user selected. riskRatio
     * stays "0" when margin or equity is zero, and all three amounts become "0" when no entry
     * exists for the key.
     */
    private var equity = "0"//权益
    private var available = "0"//可用
    private var balance = "0"//可用余额
    /**
     * The contract's price step as a string. It is "1" until initData normalises
     * contractInfoBean.tickSize. The price plus and minus keys, the surcharge prices and
     * formatOrderPrice all use it.
     */
    var tickSize = "1"// 合约的priceStep

    /** 安全键盘配置 */
    private val safeKeyboardConfig: SafeKeyboardConfig by lazy { SafeKeyboardConfig() }

    /** 安全键盘 */
    internal val safeKeyboard: SafeKeyboard by lazy {
        // Lazy and bound to bindView.mainRoot, so the first use must come after the binding
        // exists. initKeyBoard registers the four input fields with it, and onDestroy releases it.
        SafeKeyboard(
            requireContext(), activity, bindView.mainRoot, bindView.mainRoot, safeKeyboardConfig
        )
    }

    internal val mPopupDrawer: DrawerPopup by lazy {
        DrawerPopup(requireContext())
    }

    /**
     * 下单确认
     * */
    private val tradeHintPopWindow: TradeHintPopWindow by lazy {
        TradeHintPopWindow(requireContext())
    }

    /**
     * 持仓下单确认
     * */
    private val positionTradeHintPopWindow: TradeHintPopWindow by lazy {
        // A second window, separate from tradeHintPopWindow, so that its confirm listener sends
        // positionCreateOrder and not createOrder.
        TradeHintPopWindow(requireContext())
    }

    /**
     * 退出登录
     * */
    private val logOutHintPopWindow: HintPopWindow by lazy {
        HintPopWindow(requireContext())
    }

    // 恢复后 此种委托内容默认价格
    private var handBackDefaultPriceType = SpUtils.getInt("handBackDefaultPriceType", PriceType.MARKET_PRICE.type)

    // 下单弹框 此种委托内容默认价格
    private var tradeDefaultPriceType = SpUtils.getInt("orderDefaultPriceType", PriceType.MARKET_PRICE.type)

    // 下单确认 显示
    private var showTradeHintPop = SpUtils.getBoolean("showTradeHintPop", true)

    // 全仓逐仓 三按钮 显示
    private var tradePositionThreeBtn = SpUtils.getBoolean("tradePositionThreeBtn", true)

    /**
     * 所有缓存地址
     * */
    var allCacheDir = mutableListOf<String>()

    /**
     * 第一次进入现货拿持仓
     * */
    private var isFirstPosition = true

    /**
     * 第一次进入现货拿入场单
     * */
    private var isFirstOrder = true

    /**
     * 第一次进入现货拿成交记录
     * */
    private var isFirstDeal = true

    /**
     * 上一次订阅合约数据id，用于取消订阅
     * */
    var exchangeIdList = mutableListOf<String>()
    /**
     * Parallel to exchangeIdList: each index pairs an instrumentNo + exchangeNo key with its
     * contractNo. subscribe, changePrice and the POSITION handler append to both lists.
     * unSubscribe cancels every listed pair and clears both lists.
     */
    var contractIdList = mutableListOf<String>()

    /**
     * 订阅合约的id
     * */
    var contractSubId = ""

    /**
     * 断网重连，重新订阅的时间
     * */
    var restartSubTime = 15L

    // 修改止盈止损设置的盘口类型  默认是限价单
    private var changePriceType = PriceType.LIMIT_PRICE

    // 买一  卖一  最新价  点击事件
    private var changeBidPrice = "0"
    /**
     * Quotes for the contract of changeOrderBean, taken from QUOTE and BOOK messages whose symbol
     * matches it. They stay "0" until such messages arrive and are reset to "0" after a modify is
     * sent.
     */
    private var changeAskPrice = "0"
    private var changeLastPrice = "0"

    /** 法币列表选择 */
    private val mPopupCurrencySel: SelCurrencyPopup by lazy {
        SelCurrencyPopup(requireContext())
    }

    /** 缓存地址初始化 */
    private fun initCache() {
        // The cache size shown in the drawer is the total over both directories, and clearCache
        // works from the same list.
        allCacheDir.add(FileManager.getAppRootDir())
        allCacheDir.add(FileManager.getImageDirectory(requireContext()).absolutePath)
    }

    /** 法币列表初始化 */
    private fun initCurrencyPop() {
        // List layout: first a TOTAL header and a TOTAL/Base row. Then, for each currency group, a
        // header row, a Base row and one row per fund of that group whose currency_no is not Base.
        // A row's key is title + enName; for example TOTAL + Base gives "TOTALBase", the same form
        // as the fund map keys built in currencyExchange and onEvent.
        val currencyList: MutableList<CurrencyBean> = mutableListOf(
            CurrencyBean("TOTAL", "Total", "Total", false, true),
            CurrencyBean("TOTAL", "Base", "", false, false),
        )
        val currencyTitleList = SubscribeData.getCurrencyTitleList()
        for (title in currencyTitleList) {
            currencyList.add(CurrencyBean(title, title, title, false, true))
            currencyList.add(CurrencyBean(title, "Base", "Base", false, false))
            // The fund list is read again for every group and filtered by currency_group_no, so
            // each fund appears only under its own group.
            val fundList = SubscribeData.getFundList()
            for ((_, fund) in fundList) {
                if (fund.currency_group_no == title && "Base" != fund.currency_no) {
                    currencyList.add(
                        CurrencyBean(
                            title, fund.currency_no, fund.currency_no,
                            false, false
                        )
                    )
                }
            }
        }

        // Marks and displays the row whose key equals the stored currency. If no row matches, the
        // header texts keep their layout values and no row is marked.
        for (data in currencyList) {
            if (data.title + data.enName == UserCache.currency) {
                data.sel = data.title + data.enName == UserCache.currency
                bindView.tvCurrencyTitle.text = data.title
                bindView.tvCurrencyType.text = data.enName
            }
        }
        mPopupCurrencySel.setData(currencyList)
    }


    /**
     *  初始化点击事件
     */
    private fun initClick() =bindView.run {

        ivBack.onClick {
            activity?.finish()
        }
        llSearch.onClick {
            navigate("/main/activity/search",SearchArg("/main/activity/contract"))
        }
        ivPl.onClick {
            navigate("/main/activity/profit_loss_open",ContractArg(contractInfoBean))
        }

        ivRefresh.onClick {
            // The list is emptied before the request, so rows from before the refresh are not
            // kept.
            positionDetailList.clear()
            viewModel.getTradPositionData { }
        }
        rlCurrency.onClick {
            XPopup.Builder(requireContext())
                    .atView(rlCurrency)
                    .offsetY(getDp2px(2))
                    .hasShadowBg(false)
                    .popupAnimation(PopupAnimation.ScrollAlphaFromTop)
                    .asCustom(mPopupCurrencySel)
                    .show()
        }
        ivMenu.onClick {
            XPopup.Builder(requireContext())
                    .isDestroyOnDismiss(true)
                    .hasShadowBg(false)
                    .popupPosition(PopupPosition.Right)//右边
                    .asCustom(mPopupDrawer)
                    .show()
            // The size is read after show() and pushed into the drawer; a null size is shown as an
            // empty string.
            val cacheSize = FileManager.getTotalCacheSize(requireContext(), allCacheDir)?:""
            mPopupDrawer.setCacheSize(cacheSize)
        }

        // Tapping the overlay only hides it. changeOrderBean, its change* quotes and its quote
        // subscriptions are kept.
        rlChangePrice.setOnClickListener {
            rlChangePrice.gone()
        }

        //确认调价
        tvChangeEnter.onClick {

            if(changeOrderBean != null){
                // calculateChangeOrderPrice returns "0" when the chosen preset has no quote yet.
                // In that case nothing is sent and the overlay stays open.
                val price = calculateChangeOrderPrice(changeOrderBean!!.side)
                if (price == "0"){
                    toast(UiUtil.getResString(requireContext(),R.string.s_no_offer_at_present))
                    return@onClick
                }
                // The modify request takes its volume from the order's orderLot, which
                // etChangeLot's watcher keeps in step with the field, and its price from the value
                // just computed.
                JSONObject().apply {
                    this["exchange_no"] = changeOrderBean?.exchangeNo
                    this["commodity_type"] = changeOrderBean?.commodity_type
                    this["commodity_no"] = changeOrderBean?.instrumentNo
                    this["contract_no"] = changeOrderBean?.contractNo
                    this["order_sys_id"] = changeOrderBean?.id
                    this["volume"] = changeOrderBean?.orderLot
                    this["flag"] = changeOrderBean?.flag
                    this["price"] = price

                    viewModel.modifyOrder(this) { }
                }
                // After sending, the overlay state returns to its defaults, so the next
                // changePrice starts with a limit price and no quotes from the previous contract.
                changePriceType = PriceType.LIMIT_PRICE
                changeOrderBean = null
                changeBidPrice = "0"
                changeAskPrice = "0"
                changeLastPrice = "0"

                rlChangePrice.gone()

            }
        }
        //委托价格+
        tvChangePricePlus.onClick {
            // Steps by the order's own tickSize, or 1 when that is empty. BigDecimal keeps the sum
            // exact; with a step of 0.5, 100.5 becomes 101.0.
            if(changeOrderBean?.orderPrice.isNullOrEmpty()){
                return@onClick
            }
            changeOrderBean!!.orderPrice =
                (BigDecimal(changeOrderBean!!.orderPrice).add(
                    BigDecimal(  NumberFormatUtil.format0(changeOrderBean!!.tickSize.ifEmpty { "1" }.toDouble()))))
                    .toString()

            // setEditText rewrites the field, and etChangePrice's watcher stores the same text
            // back into the order.
            setEditText(etChangePrice,changeOrderBean!!.orderPrice)
        }
        //委托价格-
        tvChangePriceMinus.onClick {
            if(changeOrderBean?.orderPrice.isNullOrEmpty()) return@onClick
            // Steps down only while the price is above one tick, so it never reaches zero. With a
            // tick of 0.5, 1.0 goes to 0.5 and 0.5 stays.
            if (changeOrderBean!!.orderPrice.toDouble() > changeOrderBean!!.tickSize.toDouble()){
                changeOrderBean!!.orderPrice =
                    (BigDecimal(changeOrderBean!!.orderPrice).subtract(
                        BigDecimal(NumberFormatUtil.format0(changeOrderBean!!.tickSize.ifEmpty { "1" }.toDouble()))))
                        .toString()
                setEditText(etChangePrice,changeOrderBean!!.orderPrice)
            }

        }
        //委托手数+
        tvChangeLotPlus.onClick {
            if(changeOrderBean?.orderLot.isNullOrEmpty()) return@onClick
            changeOrderBean!!.orderLot =
                (BigDecimal(changeOrderBean!!.orderLot).add(BigDecimal(1))).toString()

            setEditText(etChangeLot,changeOrderBean!!.orderLot)

        }
        //委托手数-
        tvChangeLotMinus.onClick {
            if(changeOrderBean?.orderLot.isNullOrEmpty()) return@onClick
            // The lot never drops below 1.
            if (changeOrderBean!!.orderLot.toInt() > 1){
                changeOrderBean!!.orderLot =
                    (BigDecimal(changeOrderBean!!.orderLot).subtract(BigDecimal(1))).toString()

                setEditText(etChangeLot,changeOrderBean!!.orderLot)
            }

        }
        logOutHintPopWindow.setClickListener {
            viewModel.logout { }
        }
        mPopupCurrencySel.setClickListener { position, item ->
            UserCache.putCurrency(item.title + item.enName)
            tvCurrencyTitle.text = item.title
            tvCurrencyType.text = item.enName
            // currencyExchange recomputes the aggregates and redraws equity, balance and risk
            // ratio for the newly stored key.
            currencyExchange()
        }

        mPopupDrawer.setClickListener( object : DrawerPopup.OnClickListener{
            override fun click(position: Int) {
                // Drawer rows map by index 0 to 6; any other index does nothing.
                when(position){
                    0 -> {
                        //设置
                        navigate("/main/activity/setting")
                    }
                    1 -> {
                        //自选合约管理
                        navigate("/main/activity/optional_contract_management")
                    }
                    2 -> {
                        //关于我们
                        navigate("/main/activity/about_us")

                    }
                    3 -> {
                        //服务器
                        navigate("/main/activity/server")
                    }
                    4 -> {
                        //清除缓存
                        clearCache()
                    }
                    5 -> {
                        //修改密码
                        navigate("/login/activity/password")
                    }
                    6 -> {
                        //注销
                        showLogOutHintPop()
                    }
                }
            }
        })
    }

    override fun initData() {
        super.initData()
        // The contract comes from the default value of the graph's "bundle" argument, under the
        // key "arg". A missing bundle makes the cast to Bundle throw.
        val contractInfoBeanArgs =
            findNavController().graph.arguments["bundle"]?.defaultValue as Bundle
        contractInfoBean =
            contractInfoBeanArgs.getSerializable("arg") as ContractInfoBean

        // Uses the same symbol format as QUOTE and BOOK messages, instrumentNo + exchangeNo + "_"
        // + contractNo, and both handlers compare against it.
        contractSubId =
            contractInfoBean.instrumentNo + contractInfoBean.exchangeNo + "_" + contractInfoBean.contractNo
        //contractInfoBean赋值给fragment
        contractChartFragment.setData(contractInfoBean)

        bindView.tvTitle.text = contractInfoBean.name

        bindView.tvUserName.text = UserCache.accountId
        bindView.tvVersion.text = "V " + AppManager.getAppVersionName(requireContext())

        bindView.tvSearchTx.text = contractInfoBean.name

        // Resetting currentPositionSide lets updateCloseOutPositionNum read the direction again
        // from this contract's positions.
        orderLot = contractInfoBean.orderDefaultNum
        currentPositionSide = -1
        setEditNumText(orderLot)

        //初始化精度
        tickSize = NumberFormatUtil.format0(
            (contractInfoBean.tickSize ?: "1")
                .ifEmpty { "1" }
                .toDouble()
        )
        // The shared number format gets as many decimals as the tick has; for example, "0.25" has
        // scale 2.
        NumberFormatUtil.setContractScale(BigDecimal(tickSize).scale())
        safeKeyboard.setTickSize(tickSize)
        initPriceTx()
        //是否开启三按钮
        tradePositionThreeBtn = SpUtils.getBoolean("tradePositionThreeBtn", true)
        initTradePositionBtn()

        //初始化买卖按钮背景
        bindView.llBuy.setBackgroundResource(R.drawable.bg_rect_c145_4)
        bindView.llSell.setBackgroundResource(R.drawable.bg_rect_4faa_4)
        showTradeHintPop = SpUtils.getBoolean("showTradeHintPop", true)

        //获取设置反手价格类型及交易面板默认价格类型
        handBackDefaultPriceType =
            SpUtils.getInt("handBackDefaultPriceType", PriceType.MARKET_PRICE.type)
        tradeDefaultPriceType =
            SpUtils.getInt("orderDefaultPriceType", PriceType.MARKET_PRICE.type)
        // A stored market preset gives MARKET with IOC, and any other preset gives LIMIT with DAY.
        // setEditHint then empties the price field and shows the preset's label as its hint.
        priceType = getDefaultPriceType(tradeDefaultPriceType)

        if (priceType.type == PriceType.MARKET_PRICE.type) {
            orderType = OrderType.MARKET
            positionOrderType = OrderType.MARKET
            expireType = ExpireType.IOC.type
        } else {
            orderType = OrderType.LIMIT
            positionOrderType = OrderType.LIMIT
            expireType = ExpireType.DAY.type
        }
        setEditHint(UiUtil.getPriceType(requireContext(), priceType.type))
        subscribe()
        viewModel.selFund { }
    }

    /**
     * Quote and book subscriptions end every time the fragment pauses. onHiddenChanged and the
     * websocket OPEN event subscribe again.
     */
    override fun onPause() {
        super.onPause()
        unSubscribe()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the fragment becomes visible again, the theme stored under "uiModel" is reapplied
        // and the subscriptions are restored.
        if (!hidden) {
            if (SpUtils.getString("uiModel", "nightUIMode") == "whiteUIMode") {
                initWhiteModeUI()
            } else {
                initNightModeUI()
            }
            subscribe()
        }
    }

    /**
     * 行情订阅
     */
    private fun subscribe() {
        // Appends rather than replaces, so keys repeat unless unSubscribe has cleared the lists
        // before this call.
        exchangeIdList.add(contractInfoBean.instrumentNo + contractInfoBean.exchangeNo)
        contractIdList.add(contractInfoBean.contractNo)
        viewModel.subscribeQuote(exchangeIdList, contractIdList)
        viewModel.subscribeBook(exchangeIdList, contractIdList)
    }

    /**
     * 取消订阅
     */
    private fun unSubscribe() {
        // Cancels every listed pair, including those added by changePrice and the POSITION
        // handler, then empties both lists.
        viewModel.unSubscribeQuote(exchangeIdList, contractIdList)
        viewModel.unSubscribeBook(exchangeIdList, contractIdList)
        exchangeIdList.clear()
        contractIdList.clear()
    }

    /**
     * 网络请求
     */
    private fun initNet() {
        // Requests positions, today's orders and fills, each with an empty callback.
        viewModel.getTradPositionData { }
        viewModel.getOrderToday { }
        viewModel.getTradExecutionData { }
    }

    /**
     * 初始化行情
     */
    fun initPriceTx() {
        // Dash placeholders that stay until QUOTE and BOOK messages fill in the figures.
        bindView.tvLastPrice.text = "-"
        bindView.tvLastNum.text = "-"
        bindView.tvSellPrice.text = "-"
        bindView.tvSellNum.text = "-"
        bindView.tvBuyPrice.text = "-"
        bindView.tvBuyNum.text = "-"
    }

    /**
     * 设置点击按钮样式
     */
    private fun initTradePositionBtn() {
        // In three-button mode a single close button shows and takes its direction from
        // currentPositionSide. Otherwise separate buy-close and sell-close buttons show.
        if (tradePositionThreeBtn) {
            bindView.llCloseAPositionBuy.gone()
            bindView.llCloseAPositionSell.gone()
            bindView.llCloseAPosition.visible()
        } else {
            bindView.llCloseAPositionBuy.visible()
            bindView.llCloseAPositionSell.visible()
            bindView.llCloseAPosition.gone()
        }
    }

    /**
     * 获取设置中默认交易价格类型
     */
    private fun getDefaultPriceType(priceType: Int): PriceType {
        // Maps a stored int to a preset. Opponent, buy-one, sell-one, surcharge and newest map to
        // themselves. LIMIT_PRICE, SPEEDINESS_PRICE and any unknown value fall through to
        // MARKET_PRICE.
        return when {
            priceType == PriceType.OPPONENT_PRICE.type -> {
                PriceType.OPPONENT_PRICE
            }

            priceType == PriceType.BUY_ONE_PRICE.type -> {
                PriceType.BUY_ONE_PRICE
            }

            priceType == PriceType.SELL_ONE_PRICE.type -> {
                PriceType.SELL_ONE_PRICE
            }

            priceType == PriceType.SUR_PRICE.type -> {
                PriceType.SUR_PRICE
            }

            priceType == PriceType.NEWEST_PRICE.type -> {
                PriceType.NEWEST_PRICE
            }

            else -> {
                PriceType.MARKET_PRICE
            }
        }
    }

    /**
     * Dark resources for the header, inputs and quote box. initWhiteModeUI sets the same views
     * with light resources. Both then have the tab adapter and the keyboard restyle themselves.
     */
    override fun initNightModeUI() {
        super.initNightModeUI()
        bindView.ivBack.setImageResource(R.mipmap.icon_back)
        bindView.tvTitle.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.tvUserName.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.tvVersion.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.ivMenu.setImageResource(R.mipmap.icon_menu)
        bindView.ivPl.setImageResource(R.mipmap.icon_zyzs_order)
        bindView.ivRefresh.setImageResource(R.mipmap.icon_refresh)
        bindView.llTitle.setBackgroundResource(R.color.color_6162)
        bindView.tvEquity.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.tvCurrencyType.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.tvCurrencyTitle.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.tvBalance.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.tvRiskRatio.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.llSearch.setBackgroundResource(R.drawable.bg_rect_line_6767)
        bindView.tvSearchTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.etNum.setBackgroundResource(R.drawable.bg_rect_line_6767)
        bindView.etNum.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.etNum.setHintTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.etPrice.setBackgroundResource(R.drawable.bg_rect_line_6767)
        bindView.etPrice.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.etPrice.setHintTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.clPrice.setBackgroundResource(R.drawable.bg_rect_3e3e_4)
        bindView.tvLast.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvSell.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvBuy.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.llCloseAPositionSell.setBackgroundResource(R.drawable.bg_rect_636a_4)
        bindView.llCloseAPositionBuy.setBackgroundResource(R.drawable.bg_rect_636a_4)
        bindView.tvLastPrice.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvSellPrice.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvBuyPrice.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        tradeAdapter.updateUIMode()
        safeKeyboard.updateUIByMode()
    }

    override fun initWhiteModeUI() {
        super.initWhiteModeUI()
        bindView.ivBack.setImageResource(R.mipmap.icon_back_white)
        bindView.tvTitle.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.tvUserName.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.tvVersion.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.ivMenu.setImageResource(R.mipmap.icon_menu_white)
        bindView.ivPl.setImageResource(R.mipmap.icon_zyzs_order_white)
        bindView.ivRefresh.setImageResource(R.mipmap.icon_refresh_white)
        bindView.llTitle.setBackgroundResource(R.color.color_fdf8)
        bindView.tvEquity.setTextColor(UiUtil.getResColor(R.color.color_ab8d))
        bindView.tvCurrencyType.setTextColor(UiUtil.getResColor(R.color.color_ab8d))
        bindView.tvCurrencyTitle.setTextColor(UiUtil.getResColor(R.color.color_ab8d))
        bindView.tvBalance.setTextColor(UiUtil.getResColor(R.color.color_ab8d))
        bindView.tvRiskRatio.setTextColor(UiUtil.getResColor(R.color.color_ab8d))
        bindView.llSearch.setBackgroundResource(R.drawable.bg_rect_line_afaf)
        bindView.tvSearchTx.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.etNum.setBackgroundResource(R.drawable.bg_rect_line_afaf)
        bindView.etNum.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.etNum.setHintTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.etPrice.setBackgroundResource(R.drawable.bg_rect_line_afaf)
        bindView.etPrice.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.etPrice.setHintTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.clPrice.setBackgroundResource(R.drawable.bg_rect_efef_4)
        bindView.tvLast.setTextColor(UiUtil.getResColor(R.color.color_3e3e))
        bindView.tvSell.setTextColor(UiUtil.getResColor(R.color.color_3e3e))
        bindView.tvBuy.setTextColor(UiUtil.getResColor(R.color.color_3e3e))
        bindView.llCloseAPositionSell.setBackgroundResource(R.drawable.bg_rect_6d81_4)
        bindView.llCloseAPositionBuy.setBackgroundResource(R.drawable.bg_rect_6d81_4)
        bindView.tvLastPrice.setTextColor(UiUtil.getResColor(R.color.color_3e3e))
        bindView.tvSellPrice.setTextColor(UiUtil.getResColor(R.color.color_3e3e))
        bindView.tvBuyPrice.setTextColor(UiUtil.getResColor(R.color.color_3e3e))
        tradeAdapter.updateUIMode()
        safeKeyboard.updateUIByMode()
    }

    /**
     * Forwards the theme to all five pages. The lazy properties create any page that has not been
     * built yet.
     */
    fun initFragmentNightModeUI() {
        contractPositionFragment.initNightModeUI()
        contractEntrustFragment.initNightModeUI()
        contractEntryOrderFragment.initNightModeUI()
        contractTransactionFragment.initNightModeUI()
        contractChartFragment.initNightModeUI()
    }

    fun initFragmentWhiteModeUI() {
        contractPositionFragment.initWhiteModeUI()
        contractEntrustFragment.initWhiteModeUI()
        contractEntryOrderFragment.initWhiteModeUI()
        contractTransactionFragment.initWhiteModeUI()
        contractChartFragment.initWhiteModeUI()
    }

    private fun initLiveData() {
        // A logout reply whose data is "success" clears the user cache and closes the HTTP
        // manager. It then finishes every activity tracked by FinishActivityManager and opens the
        // login route.
        viewModel.logoutLiveData.observe(this) { logoutNetData: BaseBean? ->
            if ("success" == logoutNetData?.data) {
                UserCache.clearUserInfo()
                HttpManager.onClosing()
                FinishActivityManager.finishAll()
                navigate("/login/activity/login")
            }
        }
        // A not-logged-in signal triggers the same logout request.
        viewModel.toLoginLiveData.observe(this) { notLogin: Boolean ->
            if (notLogin) {
                viewModel.logout { }
            }
        }
    }

    /**
     * Recounts from zero on each call, matching positions by exchangeNo + instrumentNo +
     * contractNo. For example, sell positions of 2 and 3 lots and a buy of 1 give positionBuyNum 5
     * and positionSellNum 1. openLot is parsed with BigDecimal and truncated by toInt.
     */
    fun initPositionCount() {
        //持仓口数统计
        val current =
            contractInfoBean!!.exchangeNo + contractInfoBean!!.instrumentNo + contractInfoBean!!.contractNo
        positionBuyNum = 0
        positionSellNum = 0
        for (i in positionDetailList.indices) {
            val pd = positionDetailList[i]
            val now = pd.exchangeNo + pd.instrumentNo + pd.contractNo
            if (current == now) {
                val openLot = pd.openLot
                val bigDecimal = BigDecimal(openLot)
                if (pd.side == SideType.SELL_MARKET.type || pd.side == SideType.SELL_LIMIT.type) {
                    positionBuyNum += bigDecimal.toInt()
                } else {
                    positionSellNum += bigDecimal.toInt()
                }
            }
        }
    }

    /**
     * The edit_keyboard_type tag picks the layout: NUM for lot fields, PRICE for price fields.
     * Each of the four fields is registered for input and for vibration.
     */
    private fun initKeyBoard(){
        bindView.etNum.setTag(R.id.edit_keyboard_type,KeyboardType.NUM)
        bindView.etPrice.setTag(R.id.edit_keyboard_type,KeyboardType.PRICE)
        bindView.etChangeLot.setTag(R.id.edit_keyboard_type,KeyboardType.NUM)
        bindView.etChangePrice.setTag(R.id.edit_keyboard_type,KeyboardType.PRICE)
        //点单
        bindView.etNum.let {
            //绑定点单数量
            safeKeyboard.putEditText(it)
            //振动
            safeKeyboard.putVibrateEdit(it)
        }
        bindView.etPrice.let {
            //绑定点单价格
            safeKeyboard.putEditText(it)
            //振动
            safeKeyboard.putVibrateEdit(it)
        }
        //改单
        bindView.etChangePrice.let {
            //绑定改单价格
            safeKeyboard.putEditText(it)
            //振动
            safeKeyboard.putVibrateEdit(it)
        }
        bindView.etChangeLot.let {
            //绑定改单数量
            safeKeyboard.putEditText(it)
            //振动
            safeKeyboard.putVibrateEdit(it)
        }
        // One listener serves all four fields. Preset keys act on etPrice or etChangePrice, step
        // keys act on the field they name, and a key pressed for any other field does nothing.
        safeKeyboard.setOnKeyClickListener { keyType: Int, editText: EditText ->
            if (keyType == KeyType.Opponent.type) {
                //交易界面
                if (editText == bindView.etPrice) {
                    // priceType is set before setEditHint. The etPrice watcher fired by that
                    // call's setText("") then sees a preset, not LIMIT_PRICE, and keeps it instead
                    // of falling back to market.
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.OPPONENT_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_opponent))
                } else if (editText == bindView.etChangePrice) {
                    //改单界面
                    changePriceType = PriceType.OPPONENT_PRICE
                    // In the overlay a preset only sets changePriceType. calculateChangeOrderPrice
                    // turns it into a price when the change is confirmed.
                    setChangeEditHint(UiUtil.getResString(requireContext(), R.string.s_opponent))
                }
            } else if (keyType == KeyType.BuyOne.type) {
                //交易界面
                 if (editText == bindView.etPrice) {
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.BUY_ONE_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_buy_one))
                } else if (editText == bindView.etChangePrice) {
                    //改单界面
                    changePriceType = PriceType.BUY_ONE_PRICE
                    setChangeEditHint(UiUtil.getResString(requireContext(), R.string.s_buy_one))
                }
            } else if (keyType == KeyType.SellOne.type) {
                //交易界面
                 if (editText == bindView.etPrice) {
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.SELL_ONE_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_sell_one))
                } else if (editText == bindView.etChangePrice) {
                    //改单界面
                    changePriceType = PriceType.SELL_ONE_PRICE
                    setChangeEditHint(UiUtil.getResString(requireContext(), R.string.s_sell_one))
                }
            } else if (keyType == KeyType.SurPrice.type) {
                //交易界面
                 if (editText == bindView.etPrice) {
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.SUR_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_sur_price))
                } else if (editText == bindView.etChangePrice) {
                    //改单界面
                    changePriceType = PriceType.SUR_PRICE
                    setChangeEditHint(UiUtil.getResString(requireContext(), R.string.s_sur_price))
                }
            } else if (keyType == KeyType.MarketPrice.type) {
                //交易界面
                if (editText == bindView.etPrice) {
                    // The market preset is the only key that sets MARKET with IOC; every other
                    // preset sets LIMIT with DAY.
                    orderType = OrderType.MARKET
                    expireType = ExpireType.IOC.type
                    priceType = PriceType.MARKET_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_market_price))
                } else if (editText == bindView.etChangePrice) {
                    //改单界面
                    changePriceType = PriceType.MARKET_PRICE
                    setChangeEditHint(UiUtil.getResString(requireContext(), R.string.s_market_price))
                }
            } else if (keyType == KeyType.Newest.type) {
                //交易界面
                if (editText == bindView.etPrice) {
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.NEWEST_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_newest))
                } else if (editText == bindView.etChangePrice) {
                    //改单界面
                    changePriceType = PriceType.NEWEST_PRICE
                    setChangeEditHint(UiUtil.getResString(requireContext(), R.string.s_newest))
                }
            } else if (keyType == KeyType.Speediness.type) {
                //交易界面
                if (editText == bindView.etPrice) {
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.SPEEDINESS_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_speediness))
                } else if (editText == bindView.etChangePrice) {
                    //改单界面
                    changePriceType = PriceType.SPEEDINESS_PRICE
                    setChangeEditHint(UiUtil.getResString(requireContext(), R.string.s_speediness))
                }
            } else if (keyType == KeyType.PricePlus.type) {
                if (editText == bindView.etPrice) {
                    //点单加价
                     if (priceType == PriceType.LIMIT_PRICE) {
                        // Stepping works only on a typed price: while a preset is active,
                        // orderPrice is empty and priceType is not LIMIT_PRICE. With a tick of
                        // 0.5, 100.5 becomes 101.0.
                        if (orderPrice.isNotEmpty()) {
                            var bigDecimal = BigDecimal(orderPrice)
                            val tickSizeBigDecimal = BigDecimal(tickSize)
                            bigDecimal = bigDecimal.add(tickSizeBigDecimal)
                            orderPrice = bigDecimal.toString()
                            updatePrice(orderPrice, KeyType.PricePlus.type)
                        }
                    }
                } else if (editText == bindView.etChangePrice) {
                    //改单加价
                    if (changeOrderBean != null && changeOrderBean!!.orderPrice.isNotEmpty()) {
                        //步长
                        var orderPrice = NumberFormatUtil.format0(
                            (if (changeOrderBean!!.tickSize.isEmpty()) "1" else changeOrderBean!!.tickSize).toDouble())
                        // The step is the order's own tickSize, or 1 when empty, not the panel's
                        // tickSize.
                        var bigDecimal = BigDecimal(changeOrderBean!!.orderPrice)
                        val tickSizeBigDecimal = BigDecimal(orderPrice)
                        bigDecimal = bigDecimal.add(tickSizeBigDecimal)
                        orderPrice = bigDecimal.toString()
                        changeOrderBean!!.orderPrice = orderPrice
                        setEditText(
                            bindView.etChangePrice,
                            changeOrderBean!!.orderPrice
                        )
                    }
                }
            } else if (keyType == KeyType.PriceMinus.type) {
                if (editText == bindView.etPrice) {
                    //点单减价
                     if (priceType == PriceType.LIMIT_PRICE) {
                        //当前价格>最小变动价位(tickSize)
                        if (orderPrice.isNotEmpty() && orderPrice.toDouble() > tickSize.toDouble()) {
                            // Runs only while the price is above one tick. With a tick of 0.5, a
                            // price of 0.5 stays unchanged.
                            var bigDecimal = BigDecimal(orderPrice)
                            val tickSizeBigDecimal = BigDecimal(tickSize)
                            bigDecimal = bigDecimal.subtract(tickSizeBigDecimal)
                            orderPrice = bigDecimal.toString()
                            updatePrice(orderPrice, KeyType.PriceMinus.type)
                        }
                    }
                } else if (editText == bindView.etChangePrice) {
                    //改单减价
                    if (changeOrderBean != null && changeOrderBean!!.orderPrice.isNotEmpty() && changeOrderBean!!.orderPrice.toDouble() > (if (changeOrderBean!!.tickSize.isEmpty()) "1" else changeOrderBean!!.tickSize).toDouble()) {
                        //步长
                        val orderPrice = NumberFormatUtil.format0(
                            (if (changeOrderBean!!.tickSize.isEmpty()) "1" else changeOrderBean!!.tickSize).toDouble())
                        var bigDecimal = BigDecimal(changeOrderBean!!.orderPrice)
                        val tickSizeBigDecimal = BigDecimal(orderPrice)
                        bigDecimal = bigDecimal.subtract(tickSizeBigDecimal)
                        changeOrderBean!!.orderPrice = bigDecimal.toString()
                        setEditText(
                            bindView.etChangePrice,
                            changeOrderBean!!.orderPrice
                        )
                    }
                }
            } else if (keyType == KeyType.NumPlus.type) {
                if (editText == bindView.etNum) {
                    //点单手数
                    if (orderLot.isNotEmpty()) {
                        var bigDecimal = BigDecimal(orderLot)
                        bigDecimal=bigDecimal.add(BigDecimal(1))
                        orderLot = bigDecimal.toString()
                        updatePrice(orderLot, KeyType.NumPlus.type)
                    }
                } else if (editText == bindView.etChangeLot) {
                    //改单手数
                    if (changeOrderBean != null && changeOrderBean!!.orderLot.isNotEmpty()) {
                        var bigDecimal = BigDecimal(changeOrderBean!!.orderLot)
                        bigDecimal=bigDecimal.add(BigDecimal(1))
                        changeOrderBean!!.orderLot=bigDecimal.toString()
                        setEditText(
                            bindView.etChangeLot,
                            changeOrderBean!!.orderLot
                        )
                    }
                }
            } else if (keyType == KeyType.NumMinus.type) {
                if (editText == bindView.etNum) {
                    //点单手数
                    if (orderLot.isNotEmpty() && orderLot.toInt() > 1) {
                        // The lot stays at 1 or more. toInt expects a whole number here.
                        var bigDecimal = BigDecimal(orderLot)
                        bigDecimal=bigDecimal.subtract(BigDecimal(1))
                        orderLot = bigDecimal.toString()
                        updatePrice(orderLot, KeyType.NumMinus.type)
                    }
                } else if (editText == bindView.etChangeLot) {
                    //改单手数
                    //手数>1
                    if (changeOrderBean != null && changeOrderBean!!.orderLot.isNotEmpty()) {
                        if (changeOrderBean!!.orderLot.toInt() > 1) {
                            var bigDecimal = BigDecimal(changeOrderBean!!.orderLot)
                            bigDecimal=bigDecimal.subtract(BigDecimal(1))
                            changeOrderBean!!.orderLot=bigDecimal.toString()
                            setEditText(
                                bindView.etChangeLot,
                                changeOrderBean!!.orderLot
                            )
                        }
                    }
                }
            }
        }
    }

    private fun initEditListener() {
        bindView.etNum.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                // An emptied field falls back to the contract's orderDefaultNum. The value goes to
                // both the panel lot and positionOrderLot, so the position dialogs use the lot
                // shown in etNum.
                val lot = p0?.toString()?.trim() ?: ""
                var orderLot = lot
                if (orderLot.isEmpty()) {
                    orderLot = contractInfoBean.orderDefaultNum
                }

                this@TradeFragment.orderLot = orderLot
                this@TradeFragment.positionOrderLot = orderLot
            }
        })

        bindView.etPrice.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                val orderPrice = p0?.toString()?.trim() ?: ""
                // The hint tells a preset apart from a typed price, because setEditHint empties
                // the text and writes the preset label into the hint.
                val hint = (bindView.etPrice.hint?.toString() ?: "").trim()

                this@TradeFragment.orderPrice = orderPrice

                // Clearing the price the first time, or clearing a typed limit price, switches to
                // market/IOC and writes the market label into the hint. An empty price under a
                // preset's hint keeps the preset.
                if (orderPrice.isEmpty() && (hint.isEmpty() || this@TradeFragment.priceType == PriceType.LIMIT_PRICE)) {
                    this@TradeFragment.orderType = OrderType.MARKET
                    this@TradeFragment.positionOrderType = OrderType.MARKET
                    this@TradeFragment.priceType = PriceType.MARKET_PRICE
                    this@TradeFragment.expireType = ExpireType.IOC.type

                    val str = UiUtil.getPriceType(requireContext(), this@TradeFragment.priceType.type)
                    bindView.etPrice.hint = str

                    // Both order buttons get the market label after the switch.
                    setTradeText(str)
                } else {
                    // Typing a price while a hint shows turns the panel into a limit DAY order.
                    // The button labels then start with the typed price.
                    if (orderPrice.isNotEmpty() && hint.isNotEmpty()) {
                        this@TradeFragment.orderType = OrderType.LIMIT
                        this@TradeFragment.priceType = PriceType.LIMIT_PRICE
                        this@TradeFragment.expireType = ExpireType.DAY.type
                    }

                    bindView.tvBuyTx.text = "$orderPrice${UiUtil.getResString(requireContext(), R.string.s_market_buy)}"
                    bindView.tvSellTx.text = "$orderPrice${UiUtil.getResString(requireContext(), R.string.s_market_sell)}"
                }
            }
        })

        bindView.etChangePrice.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                val orderPrice = p0?.toString()?.trim() ?: ""
                // Dereferences changeOrderBean, so it must be set whenever this field's text
                // changes. changePrice assigns it before calling setText.
                val hint = (bindView.etChangePrice.hint?.toString() ?: "").trim()

                changeOrderBean!!.orderPrice = orderPrice

                // Empty text with no hint means market. A typed price while a hint shows switches
                // to limit. Every other case keeps changePriceType.
                if (orderPrice.isEmpty() && hint.isEmpty()) {
                    changePriceType = PriceType.MARKET_PRICE

                    bindView.etChangePrice.hint = UiUtil.getPriceType(requireContext(), changePriceType.type)
                } else {
                    if (orderPrice.isNotEmpty() && hint.isNotEmpty()) {
                        this@TradeFragment.changePriceType = PriceType.LIMIT_PRICE
                    }
                }
            }
        })

        bindView.etChangeLot.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                val lot = p0?.toString()?.trim() ?: ""
                var loy = lot

                // An empty lot becomes "1". While no order is being changed, the input is ignored.
                changeOrderBean?.let {
                    it.orderLot = if (loy.isEmpty()) {
                        "1"
                    } else {
                        loy
                    }
                }


            }
        })
    }

    /**
     * Switches the page to the contract of a position and resets the form to a market order.
     * Errors from the flow are swallowed.
     */
    fun resetContractInfo(positionDetail: PositionDetail) {
        // The flow body runs on Dispatchers.IO through flowOn. ResetContractInfoCollector collects
        // on the lifecycleScope's main dispatcher, and the job is cancelled when the fragment's
        // lifecycle ends.
        lifecycleScope.launch {
            flow {
                resetContractInfoFlow(positionDetail, this)
            }
                .flowOn(Dispatchers.IO)
                .catch { resetContractInfoFlowError(this, it) }
                .collect(ResetContractInfoCollector(this@TradeFragment))
        }
    }

    private fun initOrderTradeBtn() {
        bindView.llBuy.onClick {
            // Every order button follows the same steps in order: set the side and open or close,
            // compute the price from quotes, round it to the tick, build the confirmation text
            // from the rounded value, then confirm or send.
            clickSideType = SideType.BUY
            tradeType = TradeType.OPEN

            orderPrice = calculateOrderPrice(clickSideType.type)

            formatOrderPrice()

            val orderHint = getOrderHint()

            tradeHintPopWindow.setHint(orderHint)

            showTradeHint()
        }

        bindView.llSell.onClick {
            // Same as the buy handler, with SELL.
            clickSideType = SideType.SELL
            tradeType = TradeType.OPEN

            orderPrice = calculateOrderPrice(clickSideType.type)

            formatOrderPrice()

            val orderHint = getOrderHint()

            tradeHintPopWindow.setHint(orderHint)

            showTradeHint()
        }

        bindView.llCloseAPositionBuy.onClick {
            closeAPositionBuyClick()
        }

        bindView.llCloseAPositionSell.onClick {
            closeAPositionSellClick()
        }

        // A buy position is closed by selling, any other one by buying
        bindView.llCloseAPosition.onClick {
            if (currentPositionSide != SideType.BUY_MARKET.type && currentPositionSide != SideType.BUY_LIMIT.type) {
                closeAPositionBuyClick()
            } else {
                closeAPositionSellClick()
            }
        }

        // Each window's confirm sends the order that its text describes: the panel order or the
        // position order.
        tradeHintPopWindow.setClickListener(object : TradeHintPopWindow.OnClickListener {
            override fun click() {
                createOrder()
            }
        })

        positionTradeHintPopWindow.setClickListener(object : TradeHintPopWindow.OnClickListener {
            override fun click() {
                positionCreateOrder()
            }
        })
    }

    private fun closeAPositionBuyClick() {
        // Closes by buying. tradeType CLOSE changes which quote the opponent and surcharge presets
        // use; see calculateOrderPrice.
        clickSideType = SideType.BUY
        tradeType = TradeType.CLOSE

        orderPrice = calculateOrderPrice(clickSideType.type)

        formatOrderPrice()

        val orderHint = getOrderHint()

        tradeHintPopWindow.setHint(orderHint)

        showTradeHint()
    }

    private fun closeAPositionSellClick() {
        clickSideType = SideType.SELL
        tradeType = TradeType.CLOSE

        orderPrice = calculateOrderPrice(clickSideType.type)

        formatOrderPrice()

        val orderHint = getOrderHint()

        tradeHintPopWindow.setHint(orderHint)

        showTradeHint()
    }

    fun considerationToClosePositions(side: Int) {
        // Limit close at the opposite best price: a buy position sells at bidPrice, a sell
        // position buys at askPrice. Any other side value passes through unchanged and keeps the
        // previous positionOrderPrice.
        var positionSideType = side
        if (side == SideType.BUY_LIMIT.type || side == SideType.BUY_MARKET.type) {
            this@TradeFragment.positionOrderPrice = bidPrice
            positionSideType = SideType.SELL.type
        }else if(side == SideType.SELL_LIMIT.type || side == SideType.SELL_MARKET.type) {
            this@TradeFragment.positionOrderPrice = askPrice
            positionSideType = SideType.BUY.type
        }

        this@TradeFragment.positionSideType = positionSideType
        this@TradeFragment.tradeType = TradeType.CLOSE
        this@TradeFragment.positionTradeType = TradeType.CLOSE
        this@TradeFragment.positionOrderType = OrderType.LIMIT
        this@TradeFragment.positionExpireType = ExpireType.DAY.type

        val positionOrderHint = getPositionOrderHint()

        positionTradeHintPopWindow.setHint(positionOrderHint)

        showPositionTradeHint()
    }

    fun marketToClosePositions(side: Int) {
        // Market close with IOC: only the side is flipped, and positionCreateOrder sends no price.
        var positionSideType = side
        if (side == SideType.BUY_LIMIT.type || side == SideType.BUY_MARKET.type) {
            positionSideType = SideType.SELL.type
        }else if (side == SideType.SELL_LIMIT.type || side == SideType.SELL_MARKET.type){
            positionSideType = SideType.BUY.type
        }

        this@TradeFragment.positionSideType = positionSideType
        this@TradeFragment.tradeType = TradeType.CLOSE
        this@TradeFragment.positionTradeType = TradeType.CLOSE
        this@TradeFragment.positionOrderType = OrderType.MARKET
        this@TradeFragment.positionExpireType = ExpireType.IOC.type

        val positionOrderHint = getPositionOrderHint()

        positionTradeHintPopWindow.setHint(positionOrderHint)

        showPositionTradeHint()
    }

    fun supToClosePositions(side: Int) {
        // Limit close shifted orderDefaultSup ticks beyond the best price. For example, bid 100,
        // tick 0.5 and orderDefaultSup 2 sell at 99.0. If either side of the book is "0", the
        // price is "0" and showPositionTradeHint refuses the order.
        var positionSideType = side
        if (side == SideType.BUY_LIMIT.type || side == SideType.BUY_MARKET.type) {

            positionOrderPrice = when {
                bidPrice == "0" || askPrice == "0" -> "0"
                else -> {
                    val contractSup = BigDecimal(contractInfoBean.orderDefaultSup)
                    val bigDecimalSup = BigDecimal(tickSize).multiply(contractSup)
                    BigDecimal(bidPrice).subtract(bigDecimalSup).toString()
                }
            }

            positionSideType = SideType.SELL.type
        }else if (side == SideType.SELL_LIMIT.type || side == SideType.SELL_MARKET.type){
            positionOrderPrice = when {
                bidPrice == "0" || askPrice == "0" -> "0"
                else -> {
                    val contractSup = BigDecimal(contractInfoBean.orderDefaultSup)
                    val bigDecimalSup = BigDecimal(tickSize).multiply(contractSup)
                    BigDecimal(askPrice).add(bigDecimalSup).toString()
                }
            }

            positionSideType = SideType.BUY.type
        }

        this@TradeFragment.positionSideType = positionSideType
        this@TradeFragment.tradeType = TradeType.CLOSE
        this@TradeFragment.positionTradeType = TradeType.CLOSE
        this@TradeFragment.positionOrderType = OrderType.LIMIT
        this@TradeFragment.positionExpireType = ExpireType.DAY.type

        val positionOrderHint = getPositionOrderHint()

        positionTradeHintPopWindow.setHint(positionOrderHint)

        showPositionTradeHint()
    }

    private fun createOrder() {
        // Builds the request from the panel state: volume from orderLot, flag from tradeType, and
        // a type code combining side and order kind. The price is sent only for limit orders.
        val jsonObject = JSONObject()
        jsonObject["exchange_no"] = contractInfoBean.exchangeNo
        jsonObject["commodity_type"] = contractInfoBean.instrumentType
        jsonObject["commodity_no"] = contractInfoBean.instrumentNo
        jsonObject["contract_no"] = contractInfoBean.contractNo
        jsonObject["volume"] = orderLot
        jsonObject["flag"] = tradeType.type
        if (orderType === OrderType.LIMIT) {
            jsonObject["price"] = orderPrice
            if (clickSideType.type == SideType.BUY.type) {
                jsonObject["type"] = SideType.BUY_LIMIT.type
            } else {
                jsonObject["type"] = SideType.SELL_LIMIT.type
            }
        } else {
            if (clickSideType.type == SideType.BUY.type) {
                jsonObject["type"] = SideType.BUY_MARKET.type
            } else {
                jsonObject["type"] = SideType.SELL_MARKET.type
            }
        }
        viewModel.createOrder(jsonObject, { })
    }

    private fun positionCreateOrder() {
        // Same fields as createOrder, taken from the position* state. Any positionSideType other
        // than SELL, including the -1 default, is sent as a buy.
        val jsonObject = JSONObject()
        if (positionOrderType === OrderType.LIMIT) {
            jsonObject["price"] = positionOrderPrice
        }
        jsonObject["exchange_no"] = contractInfoBean.exchangeNo
        jsonObject["commodity_type"] = contractInfoBean.instrumentType
        jsonObject["commodity_no"] = contractInfoBean.instrumentNo
        jsonObject["contract_no"] = contractInfoBean.contractNo
        jsonObject["volume"] = positionOrderLot
        // The flag is the position action's, as the hint text shows it.
        jsonObject["flag"] = positionTradeType.type
        if (positionOrderType === OrderType.LIMIT) {
            if (positionSideType == SideType.SELL.type) {
                jsonObject["type"] = SideType.SELL_LIMIT.type
            } else {
                jsonObject["type"] = SideType.BUY_LIMIT.type
            }
        } else {
            if (positionSideType == SideType.SELL.type) {
                jsonObject["type"] = SideType.SELL_MARKET.type
            } else {
                jsonObject["type"] = SideType.BUY_MARKET.type
            }
        }
        viewModel.createOrder(jsonObject, { })
    }

    private fun getOrderHint(): String {
        // Contract, side, open or close, order type and lot, each on its own line separated by
        // blank lines, plus the formatted price for limit orders. It reads orderPrice, so callers
        // run formatOrderPrice first.
        var orderHint = (UiUtil.getResString(
            requireContext(),
            R.string.s_contract_name
        ) + ":  " + contractInfoBean.name + "\n\n"
                + UiUtil.getResString(requireContext(), R.string.s_deal) + ":  "
                + UiUtil.getSideType(
            requireContext(),
            clickSideType.type
        ) + "\n\n"
                + UiUtil.getResString(requireContext(), R.string.s_kai_ping) + ":  "
                + UiUtil.getTradeType(requireContext(), tradeType.type) + "\n\n"
                + UiUtil.getResString(requireContext(), R.string.s_order_type) + ":  "
                + UiUtil.getOrderType(
            requireContext(),
            orderType.type
        ) + "\n\n"
                + UiUtil.getResString(requireContext(), R.string.s_amount) + ":  " + orderLot)
        if (orderType === OrderType.LIMIT) {
            orderHint += ("\n\n" + UiUtil.getResString(
                requireContext(),
                R.string.s_price
            ) + ":  "
                    + orderPrice.formatPrice()
                    )
        }
        return orderHint
    }

    private fun getPositionOrderHint(): String {
        // Same layout, built from positionSideType, positionTradeType, positionOrderType,
        // positionOrderLot and positionOrderPrice.
        var orderHint = (UiUtil.getResString(
            requireContext(),
            R.string.s_contract_name
        ) + ":  " + contractInfoBean.name + "\n\n"
                + UiUtil.getResString(requireContext(), R.string.s_deal) + ":  "
                + UiUtil.getSideType(
            requireContext(),
            positionSideType
        ) + "\n\n"
                + UiUtil.getResString(requireContext(), R.string.s_kai_ping) + ":  "
                + UiUtil.getTradeType(requireContext(), positionTradeType.type) + "\n\n"
                + UiUtil.getResString(requireContext(), R.string.s_order_type) + ":  "
                + UiUtil.getOrderType(
            requireContext(),
            positionOrderType.type
        ) + "\n\n"
                + UiUtil.getResString(requireContext(), R.string.s_amount) + ":  " + positionOrderLot)
        if (positionOrderType === OrderType.LIMIT) {
            orderHint += ("\n\n" + UiUtil.getResString(
                requireContext(),
                R.string.s_price
            ) + ":  "
                    + positionOrderPrice.formatPrice()
                    )
        }
        return orderHint
    }

    private fun showTradeHint() {
        // A limit price of "0" means the chosen preset has no quote, so the order is refused. When
        // the stored showTradeHintPop setting is off, the order is sent without confirmation.
        if (orderType === OrderType.LIMIT && orderPrice == "0") {
            toast(UiUtil.getResString(requireContext(), R.string.s_no_offer_at_present))
            return
        }
        if (showTradeHintPop) {
            XPopup.Builder(context)
                .hasShadowBg(false)
                .isTouchThrough(true)
                .isCenterHorizontal(true)
                .asCustom(tradeHintPopWindow)
                .show()
        } else {
            createOrder()
        }
    }

    private fun showPositionTradeHint() {
        // Also refuses a lot of "0".
        if (positionOrderType === OrderType.LIMIT && positionOrderPrice == "0") {
            toast(UiUtil.getResString(requireContext(), R.string.s_no_offer_at_present))
            return
        }
        if (positionOrderLot == "0") {
            toast(UiUtil.getResString(requireContext(), R.string.s_no_position))
            return
        }
        if (showTradeHintPop) {
            XPopup.Builder(context)
                .hasShadowBg(false)
                .isTouchThrough(true)
                .isCenterHorizontal(true)
                .asCustom(positionTradeHintPopWindow)
                .show()
        } else {
            positionCreateOrder()
        }
    }

    private fun calculateOrderPrice(type: Int): String {
        // Gives the price for the current preset and side. Opponent: an open buy takes ask, a
        // close buy takes bid, an open sell takes bid, a close sell takes ask. Buy-one is always
        // bid and sell-one always ask. Market, newest and speediness take lastPrice. LIMIT_PRICE
        // keeps the typed orderPrice.
        return when (priceType) {
            PriceType.OPPONENT_PRICE -> {
                if (type == SideType.BUY.type) {
                    if (tradeType === TradeType.OPEN) askPrice else bidPrice
                } else {
                    if (tradeType === TradeType.OPEN) bidPrice else askPrice
                }
            }
            PriceType.BUY_ONE_PRICE -> {
                bidPrice
            }
            PriceType.SELL_ONE_PRICE -> {
                askPrice
            }
            // For example, opening a buy with ask 100, tick 0.5 and orderDefaultSup 2 gives 101.0.
            // Without both quotes the result is "0".
            PriceType.SUR_PRICE -> {
                // Shift the quote by the contract's default number of ticks
                if (askPrice != "0" && bidPrice != "0") {
                    val ask = BigDecimal(askPrice)
                    val bid = BigDecimal(bidPrice)
                    val tick = BigDecimal(tickSize)
                    val defaultSup = BigDecimal(contractInfoBean.orderDefaultSup)
                    if (type == SideType.BUY.type) {
                        if (tradeType === TradeType.OPEN) {
                            ask.add(tick.multiply(defaultSup)).toString()
                        } else {
                            bid.add(tick.multiply(defaultSup)).toString()
                        }
                    } else {
                        if (tradeType === TradeType.OPEN) {
                            bid.subtract(tick.multiply(defaultSup)).toString()
                        } else {
                            ask.subtract(tick.multiply(defaultSup)).toString()
                        }
                    }
                } else {
                    "0"
                }
            }
            PriceType.MARKET_PRICE,PriceType.NEWEST_PRICE,PriceType.SPEEDINESS_PRICE -> {
                lastPrice
            }
            else -> {
                orderPrice
            }
        }
    }

    private fun calculateChangeOrderPrice(type: Int): String {
        // Like calculateOrderPrice, but for the order in the overlay, using the change* quotes.
        // Inside apply, tickSize, orderDefaultSup and orderPrice are changeOrderBean's own and
        // shadow the fragment's fields. The opponent preset treats BUY_MARKET and BUY_LIMIT as
        // buys. With no order loaded it returns "0".
        changeOrderBean?.apply {
            return when (changePriceType) {
                PriceType.OPPONENT_PRICE -> {
                    if (type == SideType.BUY_MARKET.type || type == SideType.BUY_LIMIT.type) {
                        changeAskPrice
                    } else {
                        changeBidPrice
                    }
                }
                PriceType.BUY_ONE_PRICE -> {
                    changeBidPrice
                }
                PriceType.SELL_ONE_PRICE -> {
                    changeAskPrice
                }
                PriceType.SUR_PRICE -> {
                    if (tickSize == null) {
                        if (type == SideType.BUY.type) {
                            changeAskPrice
                        } else {
                            changeBidPrice
                        }
                    } else {
                        if (changeAskPrice != "0" && changeBidPrice != "0") {
                            val tick = BigDecimal(tickSize)
                            val ask = BigDecimal(changeAskPrice)
                            val defaultSup = BigDecimal(orderDefaultSup)
                            if (type == SideType.BUY.type) {
                                ask.add(tick.multiply(defaultSup)).toString()
                            } else {
                                ask.subtract(tick.multiply(defaultSup)).toString()
                            }
                        } else {
                            "0"
                        }
                    }
                }
                PriceType.MARKET_PRICE,PriceType.NEWEST_PRICE,PriceType.SPEEDINESS_PRICE -> {
                    changeLastPrice
                }
                else -> {
                    // Here orderPrice is changeOrderBean's, the price typed in the overlay.
                    orderPrice
                }
            }
        }
        return "0"
    }

    // Rounds a limit price to a whole multiple of the tick size, at least one tick
    private fun formatOrderPrice() {
        // For example, with a tick of 0.25 and a price of 10.1, 10.1 / 0.25 = 40.4 rounds HALF_UP
        // to 40, and 40 × 0.25 is 10.00. A price at or below one tick becomes the tick. Market
        // orders and a "0" price are left unchanged.
        if (orderType === OrderType.LIMIT && orderPrice != "0") {
            val price = BigDecimal(orderPrice)
            val tick = BigDecimal(tickSize)
            orderPrice = if (price.compareTo(tick) == 1) {
                NumberFormatUtil.format0(
                    price.divide(
                        tick,
                        0,
                        RoundingMode.HALF_UP
                    ).multiply(tick).toDouble()
                )
            } else {
                tickSize
            }
        }
    }

    /**
     * Sets both lots and the lot field; the etNum watcher then stores the same text again.
     */
    fun setPositionOrderLot(orderLot: String) {
        positionOrderLot = orderLot
        this.orderLot = orderLot
        setEditNumText(orderLot)
    }

    fun sPsL(positionDetail: PositionDetail) {
        // Opens the profit_loss_close route for a position with the lots still open. For example,
        // openLot 5 and closedLot 2 give 3, and an empty closedLot counts as 0. Both prices start
        // null and TP is the preselected tab.
        val order = WsPositionBean.Data.Order()
        order.apply {
            contractId = positionDetail.contractId
            contractCode = positionDetail.contractCode
            commodity_no = positionDetail.instrumentNo
            exchange_no = positionDetail.exchangeNo
            contract_no = positionDetail.contractNo
            side = positionDetail.side
            orderLot =
                BigDecimal(positionDetail.openLot).subtract(
                    BigDecimal(
                        positionDetail.closedLot.ifEmpty { "0" }
                    )
                ).toInt()
            expireType = ExpireType.DAY.type
            triggerType = TriggerType.TP.type
            tpPrice = null
            slPrice = null
        }
        navigate(
            "/main/activity/profit_loss_close",
            OrderArg(order).apply { index = TriggerType.TP })
    }

    // 反手
    fun backHandTrade(side: Int) {
        // Places an opposite-side order for twice positionOrderLot; for example, 3 becomes 6. The
        // doubled value is written back to positionOrderLot and stays there until etNum's watcher
        // or setPositionOrderLot replaces it.
        var currentSide = side
        if (side == SideType.BUY_LIMIT.type || side == SideType.BUY_MARKET.type) {
            currentSide = SideType.SELL.type
        } else if (side == SideType.SELL_LIMIT.type || side == SideType.SELL_MARKET.type) {
            currentSide = SideType.BUY.type
        }
        positionSideType = currentSide
        positionOrderLot = (BigDecimal(positionOrderLot) * BigDecimal(2)).toString()
        positionTradeType = TradeType.BACK
        // The stored reverse preset picks the price. Opponent uses bid or ask, newest uses
        // lastPrice, and surcharge shifts by orderDefaultSup ticks. Market and any other value
        // send a market order.
        when (handBackDefaultPriceType) {
            PriceType.OPPONENT_PRICE.type -> {
                positionOrderType = OrderType.LIMIT
                positionOrderPrice = if (positionSideType == SideType.BUY.type) {
                    bidPrice
                } else {
                    askPrice
                }
            }
            PriceType.MARKET_PRICE.type -> {
                positionOrderType = OrderType.MARKET
            }
            PriceType.NEWEST_PRICE.type -> {
                positionOrderType = OrderType.LIMIT
                positionOrderPrice = lastPrice
            }
            PriceType.SUR_PRICE.type -> {
                positionOrderType = OrderType.LIMIT
                // For example, a buy with ask 100, tick 0.5 and orderDefaultSup 2 gives 101.0.
                val askPrice = BigDecimal(askPrice)
                val bidPrice = BigDecimal(bidPrice)
                val tickSize = BigDecimal(tickSize)
                val defaultSup = BigDecimal(contractInfoBean.orderDefaultSup)
                positionOrderPrice = if (positionSideType == SideType.BUY.type) {
                    (askPrice + tickSize * defaultSup).toString()
                } else {
                    (bidPrice - tickSize * defaultSup).toString()
                }
            }
            else -> {
                positionOrderType = OrderType.MARKET
            }
        }
        positionExpireType = ExpireType.IOC.type
        // 弹出提示
        positionTradeHintPopWindow.setHint(getPositionOrderHint())
        showPositionTradeHint()
    }

    // 改单
    fun changePrice(order: OrderBean) {
        // The order's contract is also added to the fragment's lists, so unSubscribe cancels it.
        // The separate one-pair lists keep this call from subscribing everything again.
        changeOrderBean = order
        exchangeIdList.add(order.instrumentNo + order.exchangeNo)
        contractIdList.add(order.contractNo)
        val exchangeIds = mutableListOf<String>()
        val contractIds = mutableListOf<String>()
        exchangeIds.add(order.instrumentNo + order.exchangeNo)
        contractIds.add(order.contractNo)
        viewModel.subscribeQuote(exchangeIds, contractIds)
        viewModel.subscribeBook(exchangeIds, contractIds)
        bindView.rlChangePrice.visible()
        // The hints are emptied before the texts are set. The etChangePrice watcher then sees a
        // price with no hint and leaves changePriceType unchanged.
        bindView.etChangePrice.setHint("")
        bindView.etChangeLot.setHint("")
        // Writing the texts also stores them back into the order through the two watchers.
        bindView.etChangePrice.setText(changeOrderBean!!.orderPrice)
        bindView.etChangeLot.setText(changeOrderBean!!.orderLot)
        bindView.tvChangeTitle.setText(order.contractCode)
        bindView.tvChangeSide.setText(
            UiUtil.getSideType(
                requireContext(),
                order.side
            )
        )
    }

    // 更新数字键盘文本
    private fun updatePrice(price: String, type: Int) {// "价格+" "价格-" "数量+" "数量-"
        // Price steps also relabel the order buttons. Lot steps only rewrite etNum, whose watcher
        // stores the lot.
        when (type) {
            KeyType.PricePlus.type, KeyType.PriceMinus.type -> {
                setEditPriceText(price)
                setTradeText(price)
            }
            KeyType.NumPlus.type, KeyType.NumMinus.type -> {
                setEditNumText(price)
            }
        }
    }

    // 设置默认值
    private fun setEditHint(price: String) {//更新 默认值
        // An empty orderPrice marks a preset as active. setTradeText runs last, so the button
        // labels show the preset and not the text the watcher wrote for the emptied field.
        orderPrice = ""
        // 清空输入框
        bindView.etPrice.setText("")
        // 给输入款设置hint
        bindView.etPrice.setHint(price)
        setTradeText(price)
    }

    // 设置修单默认数据
    private fun setChangeEditHint(price: String) {//更新 默认值
        changeOrderBean?.orderPrice = ""
        // 清空输入框
        bindView.etChangePrice.setText("")
        // 给输入款设置hint
        bindView.etChangePrice.setHint(price)
    }

    // 设置价格
    private fun setEditPriceText(text: String) {
        bindView.etPrice.setText(text)
        // Puts the cursor at the end so that keyboard input appends.
        bindView.etPrice.setSelection(text.length)
    }

    private fun setEditText(et: EditText, text: String) {
        et.setText(text)
        et.setSelection(text.length)
    }

    // 设置数量
    private fun setEditNumText(text: String) {
        bindView.etNum.setText(text)
        bindView.etNum.setSelection(text.length)
    }

    // 设置下单文本
    private fun setTradeText(text: String) {
        // Each button's label is the given text followed by the market buy or market sell string.
        bindView.tvBuyTx.setText(text + UiUtil.getResString(requireContext(), R.string.s_market_buy))
        bindView.tvSellTx.setText(
            text + UiUtil.getResString(
                requireContext(),
                R.string.s_market_sell
            )
        )
    }

    // 初始化 tab
    private fun initTradeTab() {
        // Five columns, one per tab. Tab indexes match the page order in initViewPager.
        tradeAdapter.setList(tradeAdapterList)
        bindView.tradeRv.apply {
            adapter = tradeAdapter
            layoutManager = GridLayoutManager(requireContext(), 5)
        }
        tradeAdapter.setOnItemClickListener { _, _, position ->
            var selPosition = 0
            // Remembers the previously selected tab while moving the selection to the tapped one.
            tradeAdapterList.forEachIndexed { index, tradeAdapterBean ->
                if (tradeAdapterBean.isSel) {
                    selPosition = index
                }
                tradeAdapterBean.isSel = index == position
            }
            // 如果点击的还是 第一个
            if (selPosition == position && position == 0) {
                // Tapping the first tab while it is already selected toggles positionType between
                // 1 and 2 and swaps its label. Tab 3 does the same for transactionType.
                positionType = if (positionType == 1) {
                    tradeAdapterList[0].name =
                        UiUtil.getResString(requireContext(), R.string.s_position_all)
                    2
                } else {
                    tradeAdapterList[0].name =
                        UiUtil.getResString(requireContext(), R.string.s_position_detail)
                    1
                }
                contractPositionFragment.setPositionType(positionType)
            }
            if (selPosition == position && position == 3) {
                transactionType = if (transactionType == 1) {
                    tradeAdapterList[3].name =
                        UiUtil.getResString(requireContext(), R.string.s_trade_all)
                    2
                } else {
                    tradeAdapterList[3].name =
                        UiUtil.getResString(requireContext(), R.string.s_trade_all_detail)
                    1
                }
                contractTransactionFragment.setTransactionType(transactionType)
            }
            // The list is pushed again so the adapter shows the new selection and any changed
            // label.
            tradeAdapter.setList(tradeAdapterList)
            bindView.vp.currentItem = position
        }
    }

    // 初始化 viewPage
    private fun initViewPager() {
        val list = listOf<Fragment>(
            contractPositionFragment,
            contractEntryOrderFragment,
            contractEntrustFragment,
            contractTransactionFragment,
            contractChartFragment
        )
        bindView.vp.bindFragment(childFragmentManager, lifecycle, list)
        // Swiping is off, so pages change only through the tabs. offscreenPageLimit equals the
        // page count, which keeps all five pages alive.
        bindView.vp.isUserInputEnabled = false
        bindView.vp.offscreenPageLimit = list.size
    }

    // 一键平仓
    internal fun updateCloseOutPositionNum() {
        // 初始化买单
        bindView.tvCloseAPositionBuy.setText(if (positionBuyNum == 0) UiUtil.getResString(
            requireContext(),
            R.string.s_no_position
        ) else UiUtil.getResString(requireContext(), R.string.s_amount) + "(" + positionBuyNum + ")")
        // 初始化卖单
        bindView.tvCloseAPositionSell.setText(if (positionSellNum == 0) UiUtil.getResString(
            requireContext(),
            R.string.s_no_position
        ) else UiUtil.getResString(requireContext(), R.string.s_amount) + "(" + positionSellNum + ")")
        // 获取当前的持仓方向
        var detail =
            positionDetailList.sortedByDescending { it.side }
                .find { it.contractCode == contractInfoBean.code }
        // Uses the position of this contract, matched by contractCode, with the largest side
        // value. With no such position, the single close button shows the sell-close label and no
        // position.
        if (detail == null) {
            setCloseAPositionTxEmpty()
        } else {
            // 只获取一次方向
            if (currentPositionSide == -1) {
                // Read only while currentPositionSide is -1, so the button keeps its direction
                // until initData resets the field.
                currentPositionSide = detail.side
            }
            if (currentPositionSide == SideType.BUY_MARKET.type || detail.side == SideType.BUY_LIMIT.type) {
                setCloseAPositionTxBuy()
            } else {
                setCloseAPositionTxSell()
            }
        }
    }

    // 一键平仓 持仓为空
    private fun setCloseAPositionTxEmpty() {
        bindView.tvCloseAPositionTx.setText(UiUtil.getResString(requireContext(), R.string.s_close_a_position_sell))
        bindView.tvCloseAPosition.setText(UiUtil.getResString(requireContext(), R.string.s_no_position))
    }

    // 一键平仓 买单
    private fun setCloseAPositionTxBuy() {
        // Here the count comes from positionSellNum; setCloseAPositionTxSell uses positionBuyNum.
        bindView.tvCloseAPositionTx.setText(UiUtil.getResString(requireContext(), R.string.s_close_a_position_sell))
        bindView.tvCloseAPosition.setText(
            UiUtil.getResString(
                requireContext(),
                R.string.s_amount
            ) + "(" + positionSellNum + ")"
        )
    }

    // 一键平仓 卖单
    private fun setCloseAPositionTxSell() {
        bindView.tvCloseAPositionTx.setText(UiUtil.getResString(requireContext(), R.string.s_close_a_position_buy))
        bindView.tvCloseAPosition.setText(
            UiUtil.getResString(
                requireContext(),
                R.string.s_amount
            ) + "(" + positionBuyNum + ")"
        )
    }

    // 展示 退出 提示窗口
    private fun showLogOutHintPop() {
        logOutHintPopWindow.setHint(UiUtil.getResString(requireContext(), R.string.s_enter_log_out))
        XPopup.Builder(requireContext())
            .hasShadowBg(false)
            .isTouchThrough(true)
            .isCenterHorizontal(true)
            .borderRadius(getDp2px(10f))
            .asCustom(logOutHintPopWindow)
            .show()
    }

    /**
     * 清空 缓存
     */
    private fun clearCache() {
        // Clears on the IO dispatcher, collected in lifecycleScope so it is cancelled with the
        // fragment's lifecycle; the drawer then shows the size left.
        lifecycleScope.launch {
            flow {
                clearCacheFlow(this)
            }.flowOn(Dispatchers.IO).collect {
                mPopupDrawer.setCacheSize(it)
            }
        }
    }

    /**
     * Rebuilds the aggregate fund entries in SubscribeData.fundList, then shows equity, available
     * and risk ratio for the key in UserCache.currency.
     */
    @SuppressLint("SuspiciousIndentation")
    private fun currencyExchange() {
        val equityTotal = WsFundEventBean()
        equityTotal.currency_group_no = "TOTAL"//对所有币种折算 TOTAL
        equityTotal.currency_no = "Base"//折算到基准币种 Base

        // Builds TOTAL: every fund whose currency_no is not Base adds its equity, available and
        // maintenance margin, each multiplied by its trade_rate. Entries with currency_no Base,
        // including the aggregates this method writes, are skipped, so repeated calls do not add
        // them into TOTAL.
        val iterator = SubscribeData.fundList.entries.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            val it = next.value

            if (it.currency_no == "Base") {//Base表示基准币种
            } else {
                //币种转换
                equityTotal.apply {
                    // For example, a fund with equity 100 and trade_rate 7 adds 700 to the total.
                    equity =
                        BigDecimal(it.equity).multiply(BigDecimal(it.trade_rate)).add(BigDecimal(equity)).toString()
                    available =
                        BigDecimal(it.available).multiply(BigDecimal(it.trade_rate)).add(BigDecimal(available))
                            .toString()
                    account_maintenance_margin =
                        BigDecimal(it.account_maintenance_margin).multiply(BigDecimal(it.trade_rate))
                            .add(BigDecimal(account_maintenance_margin)).toString()
                }
            }
        }

        // Stored under "TOTALBase", the key that the TOTAL/Base row of the currency popup
        // produces.
        val readyPutEquityTotal = equityTotal.currency_group_no + equityTotal.currency_no
        SubscribeData.fundList[readyPutEquityTotal] = equityTotal


        //按币种分组逐个汇总
        val it = SubscribeData.currencyTitleList.iterator()
        while (it.hasNext()) {
            val next = it.next()
            // For each group, the sum runs over every fund map entry with that currency_group_no,
            // whatever its currency_no, and is stored under the group name + "Base".
            val currencyTitle = WsFundEventBean()
            currencyTitle.currency_group_no = next
            currencyTitle.currency_no = "Base"

            val itFundList = SubscribeData.fundList.iterator()
            while (itFundList.hasNext()) {
                val nextFundList = itFundList.next()
                val itTheCurrentNotExchange = nextFundList.value

                if (itTheCurrentNotExchange.currency_group_no == next) {
                    //币种转换
                    currencyTitle.apply {
                        equity =
                            BigDecimal(itTheCurrentNotExchange.equity).multiply(BigDecimal(itTheCurrentNotExchange.trade_rate)).add(BigDecimal(equity)).toString()
                        available =
                            BigDecimal(itTheCurrentNotExchange.available).multiply(BigDecimal(itTheCurrentNotExchange.trade_rate)).add(BigDecimal(available))
                                .toString()
                        account_maintenance_margin =
                            BigDecimal(itTheCurrentNotExchange.account_maintenance_margin).multiply(BigDecimal(itTheCurrentNotExchange.trade_rate))
                                .add(BigDecimal(account_maintenance_margin)).toString()
                    }
                }
            }

            val readyPutItToFundList = currencyTitle.currency_group_no + currencyTitle.currency_no
            SubscribeData.fundList[readyPutItToFundList] = currencyTitle
        }

        //当前选中的折算币种，计算风险率
        val seclectExchange = SubscribeData.fundList[UserCache.currency]
        // If no entry exists for the selected key, equity, available and balance all show 0.
        if (seclectExchange!=null){
            equity = seclectExchange.equity
            available = seclectExchange.available
            balance = seclectExchange.balance
            riskRatio = "0"
            val oneHundred = BigDecimal(100)
            val account_maintenance_margin = BigDecimal(seclectExchange.account_maintenance_margin)
            val equityBig = BigDecimal(equity!!)
            // Risk ratio is margin divided by equity to 5 decimals, times 100. For example, margin
            // 250 and equity 1000 give 25.00000 before formatPrice2. Zero margin or zero equity
            // keeps "0".
            if (account_maintenance_margin.signum()!=0&&equityBig.signum()!=0){
                val divide = account_maintenance_margin.divide(equityBig,5, RoundingMode.HALF_UP).multiply(oneHundred).toString()
                riskRatio = divide.formatPrice2()
            }
        }else{
            equity = "0"
            available = "0"
            balance = "0"
        }

        bindView.tvEquity.text = UiUtil.getResString(requireContext(), R.string.s_equity) + ":" + equity?.formatPrice2()
        bindView.tvBalance.text = UiUtil.getResString(requireContext(), R.string.s_balance) + ":" + available?.formatPrice2()
        bindView.tvRiskRatio.text = UiUtil.getResString(requireContext(), R.string.s_riskRatio) + ":" + riskRatio + "%"
    }

    /**
     * EventBus delivers this on the main thread, so view updates here need no thread switch. The
     * first when dispatches on the event field parsed as WebsocketBean. Quote, book and open
     * messages are matched on event.msgId instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage) {
        // event.msg must be a String; any other payload makes the cast throw.
        val msgBeanStr = event.msg as String
        val wsBean = GsonUtil.gson.fromJson(msgBeanStr, WebsocketBean::class.java)
        when (wsBean?.event) {
            WebSocketEvent.FUND.event -> {
                val msgBean = GsonUtil.gson.fromJson(msgBeanStr, WsFundEventBean::class.java)
                msgBean?.let {
                    // A fund is stored under currency_group_no + currency_no, and all aggregates
                    // are then recomputed.
                    val key = "${msgBean.currency_group_no}${msgBean.currency_no}"
                    SubscribeData.fundList[key] = it
                    currencyExchange()
                }
            }
            //仓位管理
            WebSocketEvent.POSITION.event -> {
                // Positions arrive one per message, and a message with null data ends the batch.
                // The first message after a finished batch clears the list, so each batch replaces
                // the last: A, B and then the end message publish [A, B]; a following C starts
                // over with [C].
                val data = GsonUtil.gson.fromJson(msgBeanStr, WsPositionEventBean::class.java).data

                //如果刷新则全部清除后重新赋值
                if (!isFirstPosition) {
                    positionDetailList.clear()
                    isFirstPosition =true
                }

                if(data!=null){
                    val detail = PositionDetail()
                    detail.openLot = data.volume
                    detail.openPrice = data.price
                    detail.side = data.type
                    detail.exchangeNo = data.exchange_no
                    detail.instrumentNo = data.commodity_no
                    detail.contractNo = data.contract_no
                    detail.instrumentType = data.commodity_type
                    detail.contractCode = "${data.commodity_no}${data.contract_no}"
                    positionDetailList.add(detail)
                }else{
                    // At the end of a batch the close buttons are recounted, and each position
                    // gets tickSize and orderDefaultNum from the matching contract in
                    // ContractListProvide. Quotes are then subscribed for positions in other
                    // contracts.
                    initPositionCount()
                    updateCloseOutPositionNum()

                    val contractList = ContractListProvide.getList()
                    positionDetailList.forEach{positionDetail->
                        contractList.forEach{ entry ->
                            for(contractInfoBean in entry.value){
                                if(positionDetail.contractCode == contractInfoBean.code){
                                    positionDetail.tickSize = contractInfoBean.tickSize ?: "1"
                                    positionDetail.orderDefaultNum = contractInfoBean.orderDefaultNum
                                    // break leaves only the inner for loop; the remaining entries
                                    // of contractList are still scanned.
                                    break
                                }
                            }
                        }
                        // Outside the inner loop, contractInfoBean is again the fragment's current
                        // contract; the loop variable of the same name shadows it only inside the
                        // loop.
                        val currentCode = "${contractInfoBean.exchangeNo}${contractInfoBean.instrumentNo}${contractInfoBean.contractNo}"
                        val positionCode = "${positionDetail.exchangeNo}${positionDetail.instrumentNo}${positionDetail.contractNo}"
                        if(positionCode != currentCode){
                            exchangeIdList.add("${positionDetail.instrumentNo}${positionDetail.exchangeNo}")
                            contractIdList.add(positionDetail.contractNo)
                        }
                    }

                    if(exchangeIdList.isNotEmpty()){
                        // toMutableList passes copies, so later edits to the two fields do not
                        // change this request.
                        viewModel.subscribeQuote(exchangeIdList.toMutableList(),contractIdList.toMutableList())
                    }

                    contractPositionFragment.setPositionData(positionDetailList)

                    isFirstPosition = false
                }
            }
            //全部委托单管理
            WebSocketEvent.ORDERS.event -> {
                // Same batch protocol as positions. Submitted, accepted and queued orders go to
                // the entry-order page, and every order goes to the entrust page.
                val data = GsonUtil.gson.fromJson(msgBeanStr, WsOrdersEventBean::class.java).data

                //如果刷新则全部清除后重新赋值
                if (!isFirstOrder) {
                    orderDetailList.clear()
                    entrustDetailList.clear()
                    isFirstOrder =true
                }

                if(data!=null){
                        val order = OrderBean().apply {
                            id = data.order_sys_id
                            contractCode = "${data.commodity_no}${data.contract_no}"
                            exchangeNo = data.exchange_no
                            instrumentNo = data.commodity_no
                            contractNo = data.contract_no
                            commodity_type = data.commodity_type
                            orderPrice = data.price
                            side = data.type
                            flag = data.flag
                            // order_state is converted to a one-character string so it can be
                            // compared with the OrderStatus types.
                            orderStatus = "${data.order_state.toChar()}"
                            orderLot = data.volume
                            executeLot = data.order_match_qty
                            orderTime = data.insert_time
                        }

                        if (order.orderStatus == OrderStatus.SUBMIT.type || order.orderStatus == OrderStatus.ACCEPT.type
                            || order.orderStatus == OrderStatus.QUEUED.type) {
                            orderDetailList.add(order)
                        }
                        entrustDetailList.add(order)
                }else{
                    contractEntryOrderFragment.setOrderData(orderDetailList)
                    contractEntrustFragment.setOrderData(entrustDetailList)
                    isFirstOrder = false
                }

            }
            //成交记录管理
            WebSocketEvent.DEALS.event -> {
                // Same batch protocol for fills. pl is always "0", and commission comes from
                // getFee for the commodity.
                val data = GsonUtil.gson.fromJson(msgBeanStr, WsDealsEventBean::class.java).data

                //如果刷新则全部清除后重新赋值
                if (!isFirstDeal) {
                    tradeExecutionList.clear()
                    isFirstDeal =true
                }

                if(data!=null){
                        val deals = TradeExecutionBean()
                        deals.contractCode = "${data.commodity_no}${data.contract_no}"
                        deals.executePrice = data.price
                        deals.commodity_type = data.commodity_type
                        deals.executeLot = data.volume
                        deals.executeTime = data.trade_date_time
                        deals.side = data.type
                        deals.pl = "0"
                        deals.commission = getFee(data.commodity_no).toString()

                        tradeExecutionList.add(deals)
                }else{
                    contractTransactionFragment.setData(tradeExecutionList)
                    isFirstDeal = false
                }

            }
            //委托回报管理
            WebSocketEvent.ORDER.event -> {
                // Any order report refreshes today's orders. With an empty msg, an insert shows
                // the contract, side and volume, and any other action shows the submit toast. A
                // non-empty msg is shown as it is.
                viewModel.getOrderToday {}
                val orderBean = GsonUtil.gson.fromJson(msgBeanStr, WsOrderEventBean::class.java)
                val instrument = "${orderBean.commodity_no}${orderBean.contract_no}"
                if (orderBean?.msg.isNullOrEmpty()) {
                    if ("insert" == orderBean.action) {
                        toast(instrument + "  " + UiUtil.getSideType(
                                requireContext(),
                                orderBean.type
                            ) + " "
                                + orderBean.volume + " " + UiUtil.getResString(requireContext(), R.string.s_lot_tx)
                        )
                    } else {
                        toast(UiUtil.getResString(requireContext(), R.string.s_submit))
                    }
                }else{
                    toast(orderBean.msg)
                }
            }
            WebSocketEvent.DEAL.event -> {
                // A fill refreshes positions, fills and orders and hides the change overlay.
                viewModel.getTradPositionData {}
                viewModel.getTradExecutionData {}
                viewModel.getOrderToday {}
                bindView.rlChangePrice.gone()
            }
        }

        when(event.msgId){
            // On reconnect the subscriptions and the three requests are repeated while the
            // activity is shown.
            WebSocketEvent.OPEN.event -> {
                if(isActivityShow()){
                    subscribe()
                    initNet()
                }
            }
            WebSocketEvent.QUOTE.event -> {
                // Only the first quote entry is read.
                val msgBean = GsonUtil.gson.fromJson(msgBeanStr, StockBean::class.java)
                if(!msgBean.data.isNullOrEmpty() ){
                    val quote = msgBean.data!![0]
                    if(msgBean.symbol == contractSubId){
                        // tvLastNum shows how much the total volume grew since the previous quote;
                        // for example, 1200 then 1250 shows 50. When there is no growth, the old
                        // text stays.
                        if (contractInfoBean.totalQty.isNotEmpty()) {
                            val txtQty = BigDecimal(contractInfoBean.totalQty)
                            val webTxtQty = BigDecimal(quote.volume)
                            if (webTxtQty.subtract(txtQty).toInt() > 0) {
                                bindView.tvLastNum.text = webTxtQty.subtract(txtQty).toString()
                            }

                        }

                        // The quote is written into contractInfoBean. Once preClosingPrice is set,
                        // the BOOK handler shows bid and ask.
                        contractInfoBean.totalQty = quote.volume
                        contractInfoBean.lastPrice = quote.last_price
                        contractInfoBean.preClosingPrice = quote.pre_close_price
                        lastPrice = quote.last_price

                        bindView.tvLastPrice.text = quote.last_price?.formatPrice()

                        // Recounts the close buttons after passing through an IO flow; errors are
                        // dropped.
                        lifecycleScope.launch {
                            flow {
                                emit(contractInfoBean)
                            }
                                .flowOn(Dispatchers.IO)
                                .catch { }
                                .collect {
                                    updateCloseOutPositionNum()
                                }
                        }
                        //可开手数
                        lifecycleScope.launch {
                            // The flow body runs on IO, and OnEventNumBeanCollector collects on
                            // the lifecycleScope's main dispatcher.
                            flow { onEventNumBeanFlow(this) }
                                .flowOn(Dispatchers.IO)
                                .catch { onEventNumBeanFlowError(this, it) }
                                .collect(OnEventNumBeanCollector(this@TradeFragment))
                        }

                    }
                    //改单行情
                    if(changeOrderBean != null){
                        // A quote for the overlay's contract only updates changeLastPrice, which
                        // the market, newest and speediness presets use there.
                        val symbol = changeOrderBean!!.instrumentNo+changeOrderBean!!.exchangeNo+"_"+changeOrderBean!!.contractNo
                        if(msgBean.symbol == symbol){
                            changeLastPrice = quote.last_price
                        }
                    }
                }
            }
            WebSocketEvent.BOOK.event -> {
                val msgBean = GsonUtil.gson.fromJson(msgBeanStr, WsBookEventBean::class.java)
                if(!msgBean.data.isNullOrEmpty() && msgBean.symbol == contractSubId){
                    val quote = msgBean.data!![0]

                    // Book prices are stored even before they are displayed. The labels fill only
                    // after a quote has set preClosingPrice.
                    bidPrice = quote.bid1_price
                    askPrice = quote.ask1_price
                    if (contractInfoBean.preClosingPrice.isNotEmpty()) {
                        bindView.tvBuyPrice.text = bidPrice.formatPrice()
                        bindView.tvBuyNum.text = quote.bid1_volume

                        bindView.tvSellPrice.text = askPrice.formatPrice()
                        bindView.tvSellNum.text = quote.ask1_volume
                    }

                    // Time in seconds, compared with restartSubTime, which is 15 by default.
                    bookSubTime = System.currentTimeMillis()/1000
                    //超过重订阅间隔则重新订阅行情
                    if(bookSubTime - quoteSubTime> restartSubTime){
                        viewModel.subscribeQuote(exchangeIdList,contractIdList)
                    }
                }

                //改单盘口
                if(changeOrderBean != null){
                    // The overlay's book is checked separately because its order can belong to
                    // another contract.
                    val symbol = changeOrderBean!!.instrumentNo+changeOrderBean!!.exchangeNo+"_"+changeOrderBean!!.contractNo
                    if(msgBean.symbol == symbol){
                        if(!msgBean.data.isNullOrEmpty()){
                            val quote = msgBean.data!![0]
                            changeBidPrice = quote.bid1_price
                            changeAskPrice = quote.ask1_price
                        }
                    }
                }

            }
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        // If the fragment is visible when it is destroyed, the current contract is sent as a
        // CHANGE_CONTRACT event in JSON.
        safeKeyboard.release()
        if (!isHidden){
            EventPush.ins().send(WebSocketEvent.CHANGE_CONTRACT.event, Gson().toJson(contractInfoBean))
        }
    }
}
