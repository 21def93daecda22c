/*
 * Builds the in-memory futures catalogue from WebSocket events and then shows it in a two-page
 * pager with a futures page and an optional page. onEvent adds instruments and contracts to
 * stockData and queries exchanges one at a time from exchangeIdList. Once that queue is empty, it
 * requests main contracts, funds, fees, currency and selEarnest. Fund, currency, margin and fee
 * replies are stored in SubscribeData. When mainLiveData emits, initObserve builds the instrument
 * and contract lookup maps off the main thread, then initTopTab installs the pager.
 * currentTabIndex decides which tab label both theme methods highlight.
 */
package com.example.lib_main.ui.activity

import android.content.res.Configuration
import android.util.TypedValue
import androidx.activity.addCallback
import androidx.annotation.LayoutRes
import androidx.databinding.library.baseAdapters.BR
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSONObject
import com.example.lib_common.adapter.SimpleFragmentPagerAdapter
import com.example.lib_common.module.EventMessage
import com.example.lib_common.module.UserCache
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.base.BaseMvvmActivity
import com.example.lib_framework.ext.getDp2px
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.helper.ContractDataProvide
import com.example.lib_framework.helper.ContractListProvide
import com.example.lib_framework.helper.Exchange
import com.example.lib_framework.helper.InstrumentListProvide
import com.example.lib_framework.manager.ContractManager
import com.example.lib_framework.manager.FileManager
import com.example.lib_framework.manager.SubscribeData
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.module.ExchangeBean
import com.example.lib_framework.module.InstrumentInfoBean
import com.example.lib_framework.module.WsCommodityEventBean
import com.example.lib_framework.module.WsContractEventBean
import com.example.lib_framework.module.WsFeeEventBean
import com.example.lib_framework.module.WsFundEventBean
import com.example.lib_framework.module.WsMarginEventBean
import com.example.lib_framework.module.CurrencyRatioBean
import com.example.lib_framework.utils.AppExit
import com.example.lib_framework.utils.FinishActivityManager
import com.example.lib_framework.utils.UiUtil
import com.example.lib_framework.toast.ToastTool
import com.example.lib_main.R
import com.example.lib_main.databinding.ActivityMainBinding
import com.example.lib_main.module.ContractArg
import com.example.lib_main.module.SearchArg
import com.example.lib_main.ui.fragment.FuturesFragment
import com.example.lib_main.ui.fragment.OptionalFragment
import com.example.lib_main.view_model.ViewModelMain
import com.example.lib_main.weights.DrawerPopup
import com.example.lib_main.weights.HintPopWindow
import com.example.lib_net.manager.HttpManager
import com.example.lib_net.manager.WebSocketEvent
import com.example.lib_net.module.WebsocketBean
import com.example.lib_net.utils.GsonUtil
import com.github.yf.stockchart.util.NumberFormatUtil
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity @JvmOverloads constructor(
    @LayoutRes private val layoutRes: Int = R.layout.activity_main
) : BaseMvvmActivity<ActivityMainBinding, ViewModelMain>() {

    /**
     * 0 means the futures page and 1 means the optional page. It is also the page index in
     * mFragments, and initTopTab and both theme methods read it.
     */
    private var currentTabIndex: Int = 0 //当前期货、自选tab
    /**
     * Both fragments are created eagerly, so setStockData and the theme calls can reach them
     * before the pager is attached. mFragments holds these same two instances.
     */
    private val futuresFragment: FuturesFragment = FuturesFragment.newInstance()
    private val optionalFragment: OptionalFragment = OptionalFragment.newInstance()
    private val mPopupDrawer by lazy { DrawerPopup(this) }
    private val mFragments by lazy { arrayListOf<Fragment>(futuresFragment, optionalFragment) }
    private var exchangeList: MutableList<ExchangeBean> = ArrayList()
    /**
     * Works as a queue of exchange codes consumed from the front by onEvent. Each empty-data
     * commodity or contract event queries the head and then removes it. Once the queue is empty, a
     * contract event starts the remaining startup requests.
     */
    private var exchangeIdList = mutableListOf(
        Exchange.HKEX.title, Exchange.SGX.title, Exchange.CME.title, Exchange.COMEX.title,
        Exchange.NYMEX.title, Exchange.CBOT.title, Exchange.EUREX.title
    )
    /**
     * Filled in initView with the app root and image directories. The drawer's size readout and
     * clearCache both use these paths.
     */
    private val allCacheDir by lazy { mutableListOf<String>() }
    private val logOutHintPopWindow: HintPopWindow by lazy { HintPopWindow(this) }
    /**
     * Read once when the activity is created and re-read in onConfigurationChanged. Only the value
     * "whiteUIMode" selects light colours in initOptionUi and initFutureUi; any other value gives
     * the night colours.
     */
    private var uiMode: String = SpUtils.getString("uiModel", "nightUIMode")
    /**
     * This same list is filled by onEvent, extended by initObserve and handed to FuturesFragment,
     * so all three work on shared objects.
     */
    private val stockData by lazy { ContractDataProvide.getExchangeData() }
    private val optionalContractList by lazy { ContractManager.getOptionalContractList() }
    /**
     * getDimension returns pixels, so every setTextSize call that uses tabTx or tabTxSel passes
     * COMPLEX_UNIT_PX.
     */
    private val tabTx by lazy { resources.getDimension(R.dimen.size_27mm) }
    private val tabTxSel by lazy { resources.getDimension(R.dimen.size_33mm) }
    private var stockId = 1

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun bindVariableId(): Int {
        return BR.viewModel
    }

    /**
     * Click handlers and observers are registered before the first query, so any later results
     * find their observers. The loading indicator stays up until the main-contract flow either
     * collects or fails.
     */
    override fun initView() {
        super.initView()
        initClick()
        initObserve()
        // These two paths are the only ones summed for the drawer's cache size. clearCache deletes
        // them and also the external cache directory.
        allCacheDir.add(FileManager.getAppRootDir())
        allCacheDir.add(FileManager.getImageDirectory(this).absolutePath)
        getViewModel().selVariety { }
        showLoading()
    }


    /**
     * 观察主力合约与退出登录结果
     */
    private fun initObserve() {
        // Runs on every emission of mainLiveData. When mainContract is null, no contract is marked
        // major and mainList stays empty, but the catalogue below is still built and stored.
        getViewModel().mainLiveData.observe(this) { mainContract ->
            lifecycleScope.launch {
                // flowOn(Dispatchers.IO) runs this builder off the main thread. collect runs in
                // lifecycleScope, so the UI work after it happens on the main thread.
                flow<List<ContractInfoBean>> {
                    val mainList = ArrayList<ContractInfoBean>()
                    stockData?.apply {
                        forEach { exchangeInfo ->
                            exchangeInfo.instrumentInfo?.apply {
                                forEach { instrumentInfo ->
                                    instrumentInfo.contractInfoBean?.apply {
                                        forEach { contractInfoBean ->
                                            mainContract?.forEach { main ->
                                                val instrumentNo = contractInfoBean.instrumentNo + "main(" + contractInfoBean.contractNo + ")"
                                                // With duplicate main entries, the same contract is
                                                // added to mainList once per matching entry.
                                                if (main.code == instrumentNo) {
                                                    contractInfoBean.major = true
                                                    mainList.add(contractInfoBean)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // For each exchange, every contract of every instrument is gathered into one
                    // list. That list goes into an extra "All" instrument inserted at index 0,
                    // whose id is the negated exchange id: exchange 3 gets -3.
                    stockData.forEach { exchangeInfo ->
                        val allContractBean = ArrayList<ContractInfoBean>()
                        exchangeInfo.instrumentInfo.forEach { instrumentInfo ->
                            instrumentInfo.contractInfoBean.forEach { contractInfoBean ->
                                allContractBean.add(contractInfoBean)
                            }
                        }
                        exchangeInfo.instrumentInfo.add(
                            0,
                            InstrumentInfoBean(
                                cn = "全部", en = "All", id = -exchangeInfo.id,
                                tw = "全部", isSel = true, contractInfoBean = allContractBean
                            )
                        )
                        // InstrumentListProvide is keyed by exchange id, and ContractListProvide
                        // by instrument id, including the negative "All" ids.
                        InstrumentListProvide.getList()[exchangeInfo.id] = exchangeInfo.instrumentInfo
                        exchangeInfo.instrumentInfo.forEachIndexed { index, instrument ->
                            instrument.isSel = index == 0
                            ContractListProvide.getList()[instrument.id] = instrument.contractInfoBean
                        }
                    }
                    for ((_, list) in ContractListProvide.getList()) {
                        // Sorts in place by name. Because the "All" list and the per-instrument
                        // lists hold the same objects, sorting only reorders them.
                        if (list.size > 1) list.sortBy { it.name }
                    }
                    val contractListJson = SpUtils.mkv.decodeString("contractList")
                    // A missing "contractList" entry gives an empty list, so the copy step below
                    // is skipped.
                    val sp: List<ContractInfoBean> = if (contractListJson == null) {
                        ArrayList()
                    } else {
                        SpUtils.gson.fromJson<List<ContractInfoBean>>(
                            contractListJson,
                            object : TypeToken<List<ContractInfoBean>>() {}.type
                        )!!
                    }
                    // Per-contract order defaults saved earlier are copied onto freshly built
                    // contracts matched by code. Only positive keys, the real instruments, are
                    // visited, so the negative-keyed "All" lists, which hold the same objects, are
                    // not processed twice.
                    if (sp.isNotEmpty()) {
                        for ((key, list) in ContractListProvide.getList()) {
                            if (key > 0) {
                                list.forEach { originContract ->
                                    sp.forEach { spContract ->
                                        if (originContract.code == spContract.code) {
                                            originContract.orderDefaultNum = spContract.orderDefaultNum
                                            originContract.orderDefaultSup = spContract.orderDefaultSup
                                            originContract.orderDefaultSp = spContract.orderDefaultSp
                                            originContract.orderDefaultSl = spContract.orderDefaultSl
                                            originContract.isOpenSpSlPoint = spContract.isOpenSpSlPoint
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Writes the whole contract list back under the same key after restoring, so
                    // the restored order defaults are saved again.
                    val contractTotalJson = SpUtils.gson.toJson(ContractDataProvide.getContractTotalList())
                    SpUtils.mkv.encode("contractList", contractTotalJson)
                    // mainList reaches collect only if nothing above threw.
                    emit(mainList)
                }.catch {
                    dismissLoading()
                }.flowOn(Dispatchers.IO).collect { mainList ->
                    ContractListProvide.getList()[-Exchange.MAIN.id]?.addAll(mainList)
                    exchangeList = stockData
                    // Only after this call is exchangeList non-empty, which ivTrade's click
                    // depends on.
                    initTopTab(exchangeList)
                    dismissLoading()
                }
            }
        }

        // Only the data value "success" leads to clearing the user cache, closing HTTP, finishing
        // every activity and opening login. Any other value, or null, changes nothing.
        getViewModel().logoutData.observe(this) { logoutData ->
            if (logoutData?.data == "success") {
                UserCache.clearUserInfo()
                HttpManager.onClosing()
                FinishActivityManager.finishAll()
                navigate("/login/activity/login")
            }
        }
    }

    /**
     * 初始化点击事件
     */
    private fun initClick() {
        getBindingView().ivSearch.onClick {
            navigate("/main/activity/search", SearchArg("/main/activity/contract"))
        }
        getBindingView().ivTrade.onClick {
            // Nothing opens until initTopTab has filled exchangeList.
            val instrumentInfo = exchangeList.getOrNull(0)?.instrumentInfo?.getOrNull(0) ?: return@onClick
            // The first instrument is the "All" entry inserted in initObserve. The !! and [0]
            // assume its contract list exists and is not empty.
            val contractBean = ContractListProvide.getList()[instrumentInfo.id]!![0]
            // The price scale comes from the tick size. For example, if formatPrice returns
            // "0.05", the scale passed on is 2. A null tick size is formatted from 1.0 instead.
            NumberFormatUtil.setContractScale(NumberFormatUtil.formatPrice(contractBean.tickSize?.toDouble() ?: 1.0).toBigDecimal().scale())
            navigate("/main/activity/contract", ContractArg(contractBean, 3))
        }
        getBindingView().ivMenu.onClick {
            // isDestroyOnDismiss(true) is used, yet the same lazy mPopupDrawer instance is shown
            // on every tap.
            XPopup.Builder(this)
                .isDestroyOnDismiss(true)
                .hasShadowBg(false)
                .popupPosition(PopupPosition.Right)
                .asCustom(mPopupDrawer)
                .show()
            // The size is worked out on the main thread right after show(). A null result is shown
            // as empty text.
            val totalCacheSize = FileManager.getTotalCacheSize(this, allCacheDir)
            mPopupDrawer.setCacheSize(totalCacheSize ?: "")
        }
        getBindingView().tvOption.onClick {
            initOptionUi()
        }
        getBindingView().tvFutures.onClick {
            initFutureUi()
        }

        logOutHintPopWindow.setClickListener {
            logOut()
        }
        // Positions match the drawer rows in order. Any other position does nothing.
        mPopupDrawer.setClickListener(object : DrawerPopup.OnClickListener {
            override fun click(position: Int) {
                when (position) {
                    0 ->  navigate("/main/activity/setting")
                    1 -> navigate("/main/activity/optional_contract_management")
                    2 ->  navigate("/main/activity/about_us")
                    3 ->  navigate("/main/activity/server")
                    4 -> clearCache()
                    5 ->  navigate("/login/activity/password")
                    6 -> showLogOutHintPop()

                }
            }

        })
        // AppExit decides whether this press exits the app; the toast passed here is its message
        // for the first press.
        onBackPressedDispatcher.addCallback {
            AppExit.onBackPressed(this@MainActivity,
                { ToastTool.showTips(getString(R.string.app_exit_one_more_press)) })
        }
    }

    /**
     * 展示自选Fragment
     */
    private fun initOptionUi() {
        // The optional page is index 1 in mFragments. The label sizes and colours are swapped
        // before the pager moves.
        currentTabIndex = 1
        getBindingView().tvOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTxSel.toFloat())
        getBindingView().tvFutures.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTx.toFloat())
        if (uiMode == "whiteUIMode") {
            getBindingView().tvOption.setTextColor(UiUtil.getResColor(R.color.color_191))
            getBindingView().tvFutures.setTextColor(UiUtil.getResColor(R.color.color_444))
        } else {
            getBindingView().tvOption.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
            getBindingView().tvFutures.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        }
        getBindingView().vp.currentItem = currentTabIndex
    }

    /**
     * Each pause switches back to the futures page, so the activity always resumes on the futures
     * tab.
     */
    override fun onPause() {
        super.onPause()
        initFutureUi()
    }
    /**
     * 展示期货Fragment
     */
    private fun initFutureUi() {
        currentTabIndex = 0
        getBindingView().tvOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTx.toFloat())
        getBindingView().tvFutures.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTxSel.toFloat())
        if (uiMode == "whiteUIMode") {
            getBindingView().tvOption.setTextColor(UiUtil.getResColor(R.color.color_444))
            getBindingView().tvFutures.setTextColor(UiUtil.getResColor(R.color.color_191))
        } else {
            getBindingView().tvOption.setTextColor(UiUtil.getResColor(R.color.color_ccc))
            getBindingView().tvFutures.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        }
        getBindingView().vp.currentItem = currentTabIndex
    }

    /**
     * 初始化ViewPager
     */
    private fun initTopTab(contractsList: MutableList<ExchangeBean>) {
        futuresFragment.setStockData(contractsList)
        getBindingView().vp.adapter = SimpleFragmentPagerAdapter(this, mFragments)
        getBindingView().vp.isUserInputEnabled = false
        getBindingView().vp.currentItem = currentTabIndex
    }

    /**
     * 退出登陆
     */
    private fun logOut() {
        // The empty callback means nothing happens here. The result is handled by the logoutData
        // observer in initObserve.
        getViewModel().logout { }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The night-mode bits come from the current resources configuration, and uiMode is re-read
        // from SpUtils. UI_MODE_NIGHT_YES sends both fragments to initWhiteModeUI; any other value
        // sends them to initNightModeUI.
        val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        uiMode = SpUtils.getString("uiModel", "nightUIMode")
        when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_YES -> {
                optionalFragment.initWhiteModeUI()
                futuresFragment.initWhiteModeUI()
            }
            else -> {
                optionalFragment.initNightModeUI()
                futuresFragment.initNightModeUI()
            }
        }
    }

    /**
     * Sets this activity's background and icons. It then styles the tab labels from
     * currentTabIndex: with 1 the optional label is large, otherwise the futures label is. The
     * colours match the white branch of initOptionUi and initFutureUi.
     */
    override fun initWhiteModeUI() {
        super.initWhiteModeUI()
        getBindingView().clBg.setBackgroundResource(R.color.color_fbf)
        getBindingView().ivRefresh.setImageResource(R.mipmap.icon_refresh_white)
        getBindingView().ivTrade.setImageResource(R.mipmap.icon_detail_white)
        getBindingView().ivSearch.setImageResource(R.mipmap.icon_search_white)
        getBindingView().ivMenu.setImageResource(R.mipmap.icon_menu_white)
        if (currentTabIndex == 1) {
            getBindingView().tvOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTxSel)
            getBindingView().tvFutures.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTx)
            getBindingView().tvOption.setTextColor(UiUtil.getResColor(R.color.color_191))
            getBindingView().tvFutures.setTextColor(UiUtil.getResColor(R.color.color_444))
        } else {
            getBindingView().tvOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTx)
            getBindingView().tvFutures.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTxSel)
            getBindingView().tvOption.setTextColor(UiUtil.getResColor(R.color.color_444))
            getBindingView().tvFutures.setTextColor(UiUtil.getResColor(R.color.color_191))
        }
    }

    /**
     * The night counterpart of initWhiteModeUI. It uses the same size choice by currentTabIndex,
     * with the colours of the night branch of initOptionUi and initFutureUi.
     */
    override fun initNightModeUI() {
        super.initNightModeUI()
        getBindingView().clBg.setBackgroundResource(R.color.color_020)
        getBindingView().ivRefresh.setImageResource(R.mipmap.icon_refresh)
        getBindingView().ivTrade.setImageResource(R.mipmap.icon_detail)
        getBindingView().ivSearch.setImageResource(R.mipmap.icon_search)
        getBindingView().ivMenu.setImageResource(R.mipmap.icon_menu)
        if (currentTabIndex == 1) {
            getBindingView().tvOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTxSel)
            getBindingView().tvFutures.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTx)
            getBindingView().tvOption.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
            getBindingView().tvFutures.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        } else {
            getBindingView().tvOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTx)
            getBindingView().tvFutures.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTxSel)
            getBindingView().tvOption.setTextColor(UiUtil.getResColor(R.color.color_ccc))
            getBindingView().tvFutures.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        }
    }

    /**
     * 查询合约
     */
    private fun selContract(exchangeId: String) {
        val params = JSONObject()
        params["exchange_no"] = exchangeId
        params["commodity_type"] = "70"
        params["commodity_no"] = ""
        getViewModel().selContract(params) { }
    }

    /**
     * WebSocket订阅消息事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage) {
        val msg = event.msg as String
        val eventBean = GsonUtil.gson.fromJson(msg, WebsocketBean::class.java)
        if (eventBean?.event == WebSocketEvent.COMMODITY.event) {
            val commodityEventBean = GsonUtil.gson.fromJson(msg, WsCommodityEventBean::class.java)
            commodityEventBean.data?.apply {
                // Only items with commodity_type 70 are stored; all others are dropped without
                // effect.
                if (commodity_type == 70) {
                    val instrument = InstrumentInfoBean().apply {
                        // Post-increment: the current stockId becomes this instrument's id, and
                        // the counter moves on for the next commodity or contract.
                        id = stockId++
                        code = commodity_no
                        exchangeNo = exchange_no
                        contractSize = contract_size.toString()
                        tickSize = commodity_tick_size.toString()
                        tradeCurrency = trade_currency
                        // An empty name falls back to commodity_no. cn and tw use the same source,
                        // and en uses the English name.
                        cn = if (commodity_name.isEmpty()) commodity_no else commodity_name
                        en = if (commodity_eng_name.isEmpty()) commodity_no else commodity_eng_name
                        tw = if (commodity_name.isEmpty()) commodity_no else commodity_name
                    }
                    // The instrument is appended to every exchange whose title equals exchange_no.
                    // If none match, it is dropped.
                    stockData.forEach { exchangeInfoBean ->
                        if (exchangeInfoBean.title == instrument.exchangeNo) exchangeInfoBean.instrumentInfo.add(instrument)
                    }
                }
            } ?: run {
                selContract(exchangeIdList[0])
                exchangeIdList.removeAt(0)
            }
        } else if (eventBean?.event == WebSocketEvent.CONTRACT.event) {
            val contractEventBean = GsonUtil.gson.fromJson(msg, WsContractEventBean::class.java)
            contractEventBean.data?.apply {
                if (commodity_type == 70) {
                    val contract = ContractInfoBean().apply {
                        // Commodities and contracts take ids from the same stockId counter,
                        // starting at 1, so ids are unique only within one session and depend on
                        // the order events arrive in. The collected flag below therefore compares
                        // against stored optional contracts by code.
                        id = stockId++
                        name = commodity_no + contract_no1
                        // Name and code are both commodity_no followed by contract_no1. For
                        // example, "AB" and "01" give "AB01", which is the code compared against
                        // optional contracts and saved order defaults.
                        code = commodity_no + contract_no1
                        contractSize = contract_size.toString()
                        exchangeNo = exchange_no
                        contractNo = contract_no1
                        instrumentNo = commodity_no
                        instrumentType = commodity_type
                        optionalContractList.forEach { optionalContract ->
                            if (this.code == optionalContract.code) this@apply.collected = true
                        }
                    }
                    // A contract joins every instrument in its exchange whose code equals
                    // commodity_no, copying that instrument's names and tick size. If no
                    // instrument matches, the contract is dropped.
                    stockData.forEach { exchangeInfo ->
                        if (exchangeInfo.title == contract.exchangeNo) {
                            exchangeInfo.instrumentInfo.forEach { instrument ->
                                if (instrument.code == contract.instrumentNo) {
                                    contract.instrumentCnName = instrument.cn
                                    contract.instrumentTwName = instrument.tw
                                    contract.instrumentEnName = instrument.en
                                    contract.tickSize = instrument.tickSize
                                    instrument.contractInfoBean.add(contract)
                                }
                            }
                        }
                    }
                }
            } ?: run {
                // Each contract event without data moves the queue forward by one exchange. When
                // the queue is empty, the remaining startup requests are sent, including the one
                // whose result feeds mainLiveData.
                if (exchangeIdList.isNotEmpty()) {
                    selContract(exchangeIdList[0])
                    exchangeIdList.removeAt(0)
                } else {
                    getViewModel().getMainContract { }
                    getViewModel().selFund { }
                    getViewModel().selFee { }
                    getViewModel().getCurrency { }
                    val params = JSONObject()
                    params["exchange_no"] = "HKFE"
                    params["commodity_no"] = "ABC"
                    params["commodity_type"] = "70"
                    getViewModel().selEarnest(params) { }
                }
            }
        } else if (eventBean?.event == WebSocketEvent.FUND.event) {
            val fundEventBean = GsonUtil.gson.fromJson(msg, WsFundEventBean::class.java)
            fundEventBean?.apply {
                // The latest fund event is kept by itself and also in a map keyed by group plus
                // currency. For example, group "G" with currency "USD" is stored under "GUSD", and
                // a later event with the same pair replaces it.
                SubscribeData.wsFundEvent = this
                val fundKey = currency_group_no + currency_no
                SubscribeData.fundList[fundKey] = this
                // The group number is added once per fund event. Whether repeats are kept depends
                // on currencyTitleList's type.
                SubscribeData.currencyTitleList.add(this.currency_group_no)
            }
        } else if (eventBean?.event == WebSocketEvent.CURRENCY.event) {
            val currencyBean = GsonUtil.gson.fromJson(msg, CurrencyRatioBean::class.java)
            // The rate is stored under both concatenation orders, so "USDHKD" and "HKDUSD" return
            // the same trade_rate whichever way round a lookup is made.
            val fundKey1 = currencyBean.currency_no + currencyBean.currency_group_no
            val fundKey2 = currencyBean.currency_group_no + currencyBean.currency_no
            SubscribeData.currencyRateList[fundKey1] = currencyBean.trade_rate
            SubscribeData.currencyRateList[fundKey2] = currencyBean.trade_rate
        } else if (eventBean?.event == WebSocketEvent.MARGIN.event) {
            val marginBean = GsonUtil.gson.fromJson(msg, WsMarginEventBean::class.java)
            // Margin and fee data are only appended, so repeated events for the same item pile up
            // in these lists.
            marginBean.data?.apply {
                SubscribeData.wsMarginEventList.add(this)
            }

        } else if (eventBean?.event == WebSocketEvent.FEE.event) {
            val feeEventBean = GsonUtil.gson.fromJson(msg, WsFeeEventBean::class.java)
            feeEventBean.data?.apply {
                SubscribeData.wsFeeEventList.add(this)
            }
        }
        // Any message whose msgId equals the UN_LOGIN event, whatever its parsed event, sends the
        // logout request.
        if (event.msgId == WebSocketEvent.UN_LOGIN.event) logOut()
    }

    /**
     * 清除缓存
     */
    private fun clearCache() {
        // Deletion and the new size are computed on IO. The result is pushed to the drawer on the
        // main thread.
        lifecycleScope.launch {
            flow<String> {
                allCacheDir.forEach { dir ->
                    FileManager.delAllFile(dir)
                }
                // If there is no external cache directory, an empty path is passed to delAllFile.
                FileManager.delAllFile(externalCacheDir?.absolutePath ?: "")
                // The 500 ms pause comes after the deletes and before the size is re-measured.
                delay(500)
                val size = FileManager.getTotalCacheSize(this@MainActivity, allCacheDir) ?: ""
                emit(size)
            }.flowOn(Dispatchers.IO).collect { size ->
                mPopupDrawer.setCacheSize(size)
            }
        }
    }

    /**
     * 展示退出登录弹窗
     */
    private fun showLogOutHintPop() {
        // The hint text is set before each show. The popup's confirm listener, set in initClick,
        // calls logOut.
        logOutHintPopWindow.setHint(UiUtil.getResString(this, R.string.s_enter_log_out))
        XPopup.Builder(this)
            .hasShadowBg(false)
            .isTouchThrough(true)
            .isCenterHorizontal(true)
            .borderRadius(10f.getDp2px())
            .asCustom(logOutHintPopWindow)
            .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Every destruction of this activity sends the logout request.
        logOut()
    }


}
