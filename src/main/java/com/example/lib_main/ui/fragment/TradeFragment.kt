package com.example.lib_main.ui.fragment

import com.example.lib_common.module.UserCache
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.helper.ExpireType
import com.example.lib_framework.helper.OrderType
import com.example.lib_framework.helper.PriceType
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.helper.TradeType
import com.example.lib_framework.manager.FileManager
import com.example.lib_framework.manager.SubscribeData
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.module.CurrencyBean
import com.example.lib_framework.module.OrderBean
import com.example.lib_framework.module.PositionDetail
import com.example.lib_framework.module.TradeAdapterBean
import com.example.lib_framework.module.TradeExecutionBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_keyboard.SafeKeyboard
import com.example.lib_keyboard.SafeKeyboardConfig
import com.example.lib_main.R
import com.example.lib_main.adapter.TradeAdapter
import com.example.lib_main.databinding.FragmentTradeBinding
import com.example.lib_main.view_model.ViewModelContract
import com.example.lib_main.weights.DrawerPopup
import com.example.lib_main.weights.HintPopWindow
import com.example.lib_main.weights.SelCurrencyPopup
import com.example.lib_main.weights.TradeHintPopWindow

class TradeFragment(override val layoutRes: Int = R.layout.fragment_trade) :
    BaseMvvmFragment<FragmentTradeBinding, ViewModelContract>() {

    /**
     * 上一次订阅时间
     * */
    var quoteSubTime = 0L
    var bookSubTime = 0L

    /**
     * 下单弹窗需要的模型数据
     * */
    var contractInfoBean = ContractInfoBean()
    /**
     * These steps run in a fixed order. initCache and initCurrencyPop fill data before any
     * listener is attached, and the network setup runs last, once the views, tabs and pager are
     * ready.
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
    private var tradeType: TradeType? = null
    private var clickSideType: SideType? = null

    private var positionBuyNum = 0
    private var positionSellNum = 0

    //当前下单弹框的持仓方向类型
    private var positionTradeType: TradeType? = null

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

    private var positionType = 1
    private var transactionType = 1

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
     * The rows are built lazily because requireContext only works once the fragment is attached.
     * Reading this list before that point throws.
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
    private var equity = "0"//权益
    private var available = "0"//可用
    private var balance = "0"//可用余额
    var tickSize = "1"// 合约的priceStep

    /** 安全键盘配置 */
    private val safeKeyboardConfig: SafeKeyboardConfig by lazy { SafeKeyboardConfig() }

    /** 安全键盘 */
    internal val safeKeyboard: SafeKeyboard by lazy {
        // The lazy construction needs an attached context and an inflated bindView. Touching
        // safeKeyboard before the view exists fails.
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
     * Together with exchangeIdList, this holds the ids from the previous subscription so they can
     * be unsubscribed before new ones are added.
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
    private var changeAskPrice = "0"
    private var changeLastPrice = "0"

    /** 法币列表选择 */
    private val mPopupCurrencySel: SelCurrencyPopup by lazy {
        SelCurrencyPopup(requireContext())
    }

    /** 缓存地址初始化 */
    private fun initCache() {
        // The app root directory and the image directory are appended each time this runs. If
        // initView runs more than once, the same paths are added again.
        allCacheDir.add(FileManager.getAppRootDir())
        allCacheDir.add(FileManager.getImageDirectory(requireContext()).absolutePath)
    }

    /** 法币列表初始化 */
    private fun initCurrencyPop() {
        // The list always begins with two fixed rows, "TOTAL/Total" as a header and "TOTAL/Base"
        // as a child, so the popup has entries even when getCurrencyTitleList is empty. The fourth
        // constructor argument starts false for every row, and the fifth argument marks header
        // rows.
        val currencyList: MutableList<CurrencyBean> = mutableListOf(
            CurrencyBean("TOTAL", "Total", "Total", false, true),
            CurrencyBean("TOTAL", "Base", "", false, false),
        )
        // Each currency group adds a header row and a "Base" row, followed by one row for every
        // fund in that group whose currency_no is not "Base", so the "Base" row never appears
        // twice in a group.
        val currencyTitleList = SubscribeData.getCurrencyTitleList()
        for (title in currencyTitleList) {
            currencyList.add(CurrencyBean(title, title, title, false, true))
            currencyList.add(CurrencyBean(title, "Base", "Base", false, false))
            // The fund list is fetched again on every pass of the outer loop, so this costs one
            // lookup per title. The matching uses only currency_group_no and keeps the order in
            // which the map returns the funds.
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

        for (data in currencyList) {
            // The saved selection is matched on title joined with enName. For example, "TOTAL"
            // plus "Base" gives "TOTALBase". A row only becomes selected when this joined key
            // equals UserCache.currency. If nothing matches, no row is selected and the header
            // text views keep whatever text they had before.
            if (data.title + data.enName == UserCache.currency) {
                // Inside this branch the comparison is always true, so this line can only set sel
                // to true. It never clears a flag. If two rows produce the same joined key, both
                // are marked, and the text views show the last one.
                data.sel = data.title + data.enName == UserCache.currency
                bindView.tvCurrencyTitle.text = data.title
                bindView.tvCurrencyType.text = data.enName
            }
        }
        mPopupCurrencySel.setData(currencyList)
    }

}
