/*
 * Shows a single contract's market screen with two tabs: a handicap panel of seven label/value
 * rows, and a transaction list driven by TradeExecutionAdapter. initData reads a ContractInfoBean
 * from the navigation graph, builds the subscription key and subscribes to the quote, book and
 * tick streams through the view model. onPause unsubscribes, and onHiddenChanged resubscribes when
 * the fragment is shown again. EventBus delivers websocket frames to onEvent on the main thread,
 * where each is parsed by msgId and dropped unless its symbol equals contractSubId. Quote frames
 * store preClosingPrice, which the book branch and setTxColorByPrice both need, so book prices
 * stay "-" until a quote has arrived.
 */
package com.example.lib_main.ui.fragment

import android.os.Bundle
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.example.lib_common.event.EventPush
import com.example.lib_common.module.EventMessage
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.formatPrice
import com.example.lib_framework.ext.gone
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.ext.visible
import com.example.lib_framework.helper.ExecuteType
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.module.StockBean
import com.example.lib_framework.module.TickBean
import com.example.lib_framework.module.WsBookEventBean
import com.example.lib_framework.module.WsTickEventBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.adapter.TradeExecutionAdapter
import com.example.lib_main.databinding.FragmentContractHomeBinding
import com.example.lib_main.view_model.ViewModelContract
import com.example.lib_net.manager.WebSocketEvent
import com.example.lib_net.utils.GsonUtil
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.Gson
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.math.BigDecimal

/**
 * The layout resource is a constructor parameter defaulting to fragment_contract_home;
 * getLayoutRes hands it to the base class.
 */
class ContractHomeFragment(
    private val layoutRes: Int = R.layout.fragment_contract_home
) : BaseMvvmFragment<FragmentContractHomeBinding, ViewModelContract>() {

    /**
     * Starts as an empty bean and is replaced in initData; each matching quote overwrites its
     * preClosingPrice, and onDestroy serializes it.
     */
    private var contractInfoBean = ContractInfoBean()
    /**
     * True while the first list row is fully visible; the tick branch auto-scrolls to a new row
     * only then, so a user reading older rows is not pulled back up.
     */
    private var isSlideTop = true //是否滑动到顶部
    private val tradeAdapter by lazy {
        TradeExecutionAdapter()
    }
    private var contractId = "" //合约名称
    /**
     * bidPrice and askPrice hold the latest level-one prices from the book branch, stored even
     * when they are not yet displayed.
     */
    private var bidPrice = "" //买价
    private var askPrice = "" //卖价
    /**
     * Tick rows, newest first, mirroring what the tick branch prepends to the adapter.
     */
    private var ticksList = mutableListOf<TickBean.Tick>()
    /**
     * exchangeIdList and contractIdList each get one entry in initData and are index-aligned;
     * every subscribe and unsubscribe call passes both.
     */
    private var exchangeIdList = mutableListOf<String>()
    private var contractIdList = mutableListOf<String>()
    /**
     * The value "red_rises_and_green_falls" makes rises use up_color and falls down_color; any
     * other value swaps them in setTxColorByPrice.
     */
    private var risesAndFallsMode = SpUtils.getString(
        "risesAndFallsModel",
        "red_rises_and_green_falls"
    )
    /**
     * Last open interest seen on a tick, kept as a string and parsed with toInt; starting at "0"
     * means the first tick with positive open interest is classed as OPEN.
     */
    private var currentPositionQty = "0" //当前持仓量
    /**
     * Set in initData and compared with the symbol of every quote, book and tick frame.
     */
    private var contractSubId = ""

    override fun getLayoutRes(): Int {
        return layoutRes
    }


    override fun initView() {
        super.initView()
        bindView.ivBack.onClick {
            activity?.finish()
        }
        // Inflated without a parent; the adapter shows this view while it has no rows.
        val view = layoutInflater.inflate(R.layout.layout_empty, null)
        tradeAdapter.setEmptyView(view)

        with(bindView.rv) {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = tradeAdapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            setHasFixedSize(true)
        }

        // isSlideTop is recomputed only when the scroll state changes, not on every scrolled
        // pixel.
        bindView.rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val manager = (recyclerView.layoutManager as LinearLayoutManager)
                // Gives 0 only when the top row is completely on screen; a partly visible top row
                // counts as not at top.
                val firstItemPosition = manager.findFirstCompletelyVisibleItemPosition()
                isSlideTop = firstItemPosition == 0
            }
        })
        initTab()
        initHintTx()
    }

    override fun initData() {
        super.initData()
        // The bundle is taken from the nav graph's "bundle" argument default value, not from the
        // fragment's own arguments; the non-null cast throws if it is absent.
        val bundle =
            NavHostFragment.findNavController(this).graph.arguments["bundle"]?.defaultValue as Bundle
        contractInfoBean = bundle.getSerializable("arg") as ContractInfoBean
        // Example: instrumentNo "X", exchangeNo "Y", contractNo "123" gives "XY_123", the form the
        // frame symbols are matched against.
        contractSubId =
            contractInfoBean.instrumentNo + contractInfoBean.exchangeNo + "_" + contractInfoBean.contractNo
        contractId = contractInfoBean.name
        // The exchange id is the same prefix without the "_" and contract number, so the two lists
        // together describe the same key.
        exchangeIdList.add(contractInfoBean.instrumentNo + contractInfoBean.exchangeNo)
        contractIdList.add(contractInfoBean.contractNo)
        bindView.tvTitle.text = contractInfoBean.name
        // Value cells show "-" until the first quote, book and tick frames fill them.
        initPriceTx()
        // Reads the preference again so a change made since construction is used, then lets the
        // adapter refresh its own colors.
        risesAndFallsMode = SpUtils.getString(
            "risesAndFallsModel",
            "red_rises_and_green_falls"
        )
        tradeAdapter.updateRisesAndFallsMode()
        subscribe()
    }

    /**
     * Pairs with the subscribe calls in initData, onHiddenChanged and the OPEN branch of onEvent,
     * which all use the same two lists.
     */
    override fun onPause() {
        super.onPause()
        unSubscribe()
    }

    /**
     * On becoming visible, reapplies the theme from the "uiModel" preference (night when unset)
     * and resubscribes, undoing the unsubscribe done in onPause.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            val uiModelState = SpUtils.getString("uiModel", "nightUIMode")
            if (uiModelState == "whiteUIMode") {
                initWhiteModeUI()
            } else {
                initNightModeUI()
            }
            subscribe()
        }
    }

    /**
     * Quote, book and tick are requested in this order with identical lists; unSubscribe mirrors
     * it.
     */
    private fun subscribe() {
        viewModel.subscribeQuote(exchangeIdList, contractIdList)
        viewModel.subscribeBook(exchangeIdList, contractIdList)
        viewModel.subscribeTick(exchangeIdList, contractIdList)
    }

    private fun unSubscribe() {
        viewModel.unSubscribeQuote(exchangeIdList, contractIdList)
        viewModel.unSubscribeBook(exchangeIdList, contractIdList)
        viewModel.unSubscribeTick(exchangeIdList, contractIdList)
    }

    /**
     * Value cells tx2 in rows one to six and line3.tx4 are left out because setTxColorByPrice
     * colors them by price; line7.tx2 holds volume, is not price-colored and is themed here.
     */
    override fun initNightModeUI() {
        bindView.ivBack.setImageResource(R.mipmap.icon_back)
        bindView.tvTitle.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.tab.setBackgroundResource(R.drawable.bg_rect_3e3e_4)
        bindView.tab.indicatorColor = UiUtil.getResColor(R.color.color_6162)
        bindView.line1.tx1.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.line1.tx3.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.line1.tx4.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.line2.tx1.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.line2.tx3.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.line2.tx4.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.line3.tx1.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.line3.tx3.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.line4.tx1.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.line4.tx3.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.line4.tx4.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.line5.tx1.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.line5.tx3.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.line5.tx4.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.line6.tx1.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.line6.tx3.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.line6.tx4.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.line7.tx1.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.line7.tx2.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.line7.tx3.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.line7.tx4.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.llTitle.setBackgroundResource(R.color.color_1317)
        bindView.tvTime.setTextColor(UiUtil.getResColor(R.color.color_9a9a))
        bindView.tvSpread.setTextColor(UiUtil.getResColor(R.color.color_9a9a))
        bindView.tvXs.setTextColor(UiUtil.getResColor(R.color.color_9a9a))
        bindView.tvKaiPing.setTextColor(UiUtil.getResColor(R.color.color_9a9a))
        bindView.tvZd.setTextColor(UiUtil.getResColor(R.color.color_9a9a))
        // The adapter re-themes its rows itself; both mode methods end with this call.
        tradeAdapter.updateUIMode()
    }

    /**
     * Touches exactly the views initNightModeUI touches, so switching modes leaves no view in the
     * old palette.
     */
    override fun initWhiteModeUI() {
        bindView.ivBack.setImageResource(R.mipmap.icon_back_white)
        bindView.tvTitle.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.tab.setBackgroundResource(R.drawable.bg_rect_eded_4)
        bindView.tab.indicatorColor = UiUtil.getResColor(R.color.color_6d81)
        bindView.line1.tx1.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.line1.tx3.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.line1.tx4.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.line2.tx1.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.line2.tx3.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.line2.tx4.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.line3.tx1.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.line3.tx3.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.line4.tx1.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.line4.tx3.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.line4.tx4.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.line5.tx1.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.line5.tx3.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.line5.tx4.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.line6.tx1.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.line6.tx3.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.line6.tx4.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.line7.tx1.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.line7.tx2.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.line7.tx3.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.line7.tx4.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.llTitle.setBackgroundResource(R.color.color_e4e7)
        bindView.tvTime.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvSpread.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvXs.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvKaiPing.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvZd.setTextColor(UiUtil.getResColor(R.color.color_898f))
        tradeAdapter.updateUIMode()
    }

    /**
     * Tab 0 shows the handicap panel; tab 1 hides it and shows the list with its header row.
     * Reselecting a tab does nothing.
     */
    private fun initTab() {
        val mTabEntities = arrayOf(
            UiUtil.getResString(requireContext(), R.string.s_handicap),
            UiUtil.getResString(requireContext(), R.string.s_transaction)
        )
        bindView.tab.setTabData(mTabEntities)
        bindView.tab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                if (position == 0) {
                    bindView.ll.visible()
                    bindView.llTitle.gone()
                    bindView.rv.gone()
                } else {
                    bindView.ll.gone()
                    bindView.llTitle.visible()
                    bindView.rv.visible()
                }
            }

            override fun onTabReselect(position: Int) {
            }
        })
    }

    /**
     * Labels go in tx1 and tx3 of each row; the matching values are written to tx2 and tx4 by
     * initPriceTx and onEvent.
     */
    private fun initHintTx() {
        with(bindView) {
            //卖
            line1.tx1.text = UiUtil.getResString(requireContext(), R.string.s_sell)
            line1.tx3.text = UiUtil.getResString(requireContext(), R.string.s_sell_num)
            //买
            line2.tx1.text = UiUtil.getResString(requireContext(), R.string.s_buy)
            line2.tx3.text = UiUtil.getResString(requireContext(), R.string.s_buy_num)
            //最新
            line3.tx1.text = UiUtil.getResString(requireContext(), R.string.s_newest)
            line3.tx3.text = UiUtil.getResString(requireContext(), R.string.s_zd)
            //开盘
            line4.tx1.text = UiUtil.getResString(requireContext(), R.string.s_opening)
            line4.tx3.text = UiUtil.getResString(requireContext(), R.string.s_closing_price)
            //最高
            line5.tx1.text = UiUtil.getResString(requireContext(), R.string.s_high)
            line5.tx3.text = UiUtil.getResString(requireContext(), R.string.s_settle_price)
            //最低
            line6.tx1.text = UiUtil.getResString(requireContext(), R.string.s_low)
            line6.tx3.text = UiUtil.getResString(requireContext(), R.string.s_position_volume)
            //成交量
            line7.tx1.text = UiUtil.getResString(requireContext(), R.string.s_trade_volume)
            line7.tx3.text = UiUtil.getResString(requireContext(), R.string.s_xs)

        }
    }

    private fun initPriceTx() {
        bindView.line1.tx2.text = "-"
        bindView.line1.tx4.text = "-"
        bindView.line2.tx2.text = "-"
        bindView.line2.tx4.text = "-"
        bindView.line3.tx2.text = "-"
        bindView.line3.tx4.text = "-"
        bindView.line4.tx2.text = "-"
        bindView.line4.tx4.text = "-"
        bindView.line5.tx2.text = "-"
        bindView.line5.tx4.text = "-"
        bindView.line6.tx2.text = "-"
        bindView.line6.tx4.text = "-"
        bindView.line7.tx2.text = "-"
        bindView.line7.tx4.text = "-"
    }

    private fun setTxColorByPrice(
        price: String,
        view: TextView,
    ) {
        val preClosingPrice = contractInfoBean.preClosingPrice
        if (preClosingPrice.isNotEmpty()) {
            if (price.toDouble() > preClosingPrice.toDouble()) {
                if (risesAndFallsMode == "red_rises_and_green_falls") {
                    view.setTextColor(UiUtil.getResColor(R.color.up_color))
                } else {
                    view.setTextColor(UiUtil.getResColor(R.color.down_color))
                }
            } else if (price.toDouble() < preClosingPrice.toDouble()) {
                if (risesAndFallsMode == "red_rises_and_green_falls") {
                    view.setTextColor(UiUtil.getResColor(R.color.down_color))
                } else {
                    view.setTextColor(UiUtil.getResColor(R.color.up_color))
                }
            } else {
                view.setTextColor(UiUtil.getResColor(R.color.equal_color))
            }
        }


    }


    /**
     * Receives every EventMessage posted to the bus on the main thread, so views can be touched
     * directly; msg is cast to String for all message ids.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage) {
        val msgId = event.msgId
        val msg = event.msg as String
        // After a socket reconnects, the streams are requested again, but only while the activity
        // is shown.
        if (msgId == WebSocketEvent.OPEN.event) {
            //socket重新连接重新订阅
            if (isActivityShow()) {
                subscribe()
            }
        } else if (msgId == WebSocketEvent.QUOTE.event) {
            // Only the first element of the quote data is used; the adapter receives it through
            // setData.
            val stockBean = GsonUtil.gson.fromJson(msg, StockBean::class.java)
            if (stockBean.data.isNullOrEmpty()) {
                return
            }
            val deepSeaQuote = stockBean.data!![0]
            if (stockBean.symbol == contractSubId) {
                tradeAdapter.setData(deepSeaQuote)
                //获取当前合约的昨收维护
                contractInfoBean.preClosingPrice = deepSeaQuote.pre_close_price
                //涨跌，最新-昨收
                val numberA = BigDecimal(deepSeaQuote.last_price)
                val numberB = BigDecimal(deepSeaQuote.pre_close_price)
                val zd = numberA.subtract(numberB).toString()
                bindView.apply {
                    line3.tx4.text = zd.formatPrice()//涨跌
                    line3.tx2.text = deepSeaQuote.last_price.formatPrice()//最新
                    line4.tx2.text = deepSeaQuote.open_price.formatPrice()//开盘
                    line4.tx4.text = deepSeaQuote.pre_close_price.formatPrice()//昨收
                    line5.tx2.text = deepSeaQuote.highest_price.formatPrice()//最高
                    line5.tx4.text = deepSeaQuote.pre_settlement_price.formatPrice()//昨结
                    line6.tx2.text = deepSeaQuote.lowest_price.formatPrice()//最低
                    // Open interest and volume are shown raw, with "-" for an empty string,
                    // instead of going through formatPrice.
                    line6.tx4.text = deepSeaQuote.open_interest.ifEmpty { "-" }//持仓量
                    line7.tx2.text = deepSeaQuote.volume.ifEmpty { "-" }//成交量
                }
                setTxColorByPrice(deepSeaQuote.last_price, bindView.line3.tx2)
                // The change cell is colored by last price against previous close, which matches
                // the sign of zd.
                setTxColorByPrice(deepSeaQuote.last_price, bindView.line3.tx4)
                setTxColorByPrice(deepSeaQuote.open_price, bindView.line4.tx2)
                setTxColorByPrice(deepSeaQuote.highest_price, bindView.line5.tx2)
                setTxColorByPrice(deepSeaQuote.lowest_price, bindView.line6.tx2)
            }
        } else if (msgId == WebSocketEvent.BOOK.event) {
            // A book frame carries level-one bid and ask prices with volumes for the contract.
            val stockBean = GsonUtil.gson.fromJson(msg, WsBookEventBean::class.java)
            if (stockBean.data.isNullOrEmpty()) {
                return
            }
            if (stockBean.symbol == contractSubId) {
                val deepSeaQuote = stockBean.data?.get(0)
                val preClosingPrice = contractInfoBean.preClosingPrice
                if (deepSeaQuote != null) {
                    bidPrice = deepSeaQuote.bid1_price
                    askPrice = deepSeaQuote.ask1_price
                    // Before the first quote sets preClosingPrice, rows one and two keep "-",
                    // although bidPrice and askPrice are already updated.
                    if (preClosingPrice.isNotEmpty()) {
                        setTxColorByPrice(bidPrice, bindView.line2.tx2)
                        bindView.line2.tx2.text = bidPrice.formatPrice()
                        bindView.line2.tx4.text = deepSeaQuote.bid1_volume
                        setTxColorByPrice(askPrice, bindView.line1.tx2)
                        bindView.line1.tx2.text = askPrice.formatPrice()
                        bindView.line1.tx4.text = deepSeaQuote.ask1_volume
                    }

                    // Patches the newest list row with the current ask and bid and replaces it at
                    // index 0 so that row redraws.
                    val tradeAdapterData = tradeAdapter.data
                    if (tradeAdapterData.isNotEmpty()) {
                        val t = tradeAdapterData[0]
                        t.askPrice = deepSeaQuote.ask1_price
                        t.bidPrice = deepSeaQuote.bid1_price
                        tradeAdapter.setData(0, t)
                    }
                }
            }
        } else if (msgId == WebSocketEvent.TICK.event) {
            // Each matching tick becomes one new row at the top of the transaction list.
            val stockBean = GsonUtil.gson.fromJson(msg, WsTickEventBean::class.java)
            if (stockBean.data.isNullOrEmpty()) {
                return
            }
            if (stockBean.symbol == contractSubId) {
                // data was checked non-empty above, so index 0 exists.
                val datas = stockBean.data?.get(0)!!
                // The row-seven tx4 cell shows this tick's own volume.
                bindView.line7.tx4.text = datas.volume //现手
                //持仓量
                val openInterest = datas.open_interest
                val tick = TickBean.Tick()
                //价格
                tick.lastPrice = datas.price
                //个数
                tick.lastQty = datas.volume
                // 时间
                tick.tickTime = datas.time
                // Compares with the previous tick's open interest. Example: stored 500 and
                // received 520 gives OPEN, 480 gives CLOSE, 500 gives CHANGE. toInt throws on
                // non-integer strings.
                if (currentPositionQty.toInt() == openInterest.toInt()) {
                    //持仓量相等
                    tick.executeType = ExecuteType.CHANGE.type
                } else if (currentPositionQty.toInt() < openInterest.toInt()) {
                    //当前持仓量<接收的持仓量
                    tick.executeType = ExecuteType.OPEN.type
                } else {
                    //当前持仓量>接收的持仓量
                    tick.executeType = ExecuteType.CLOSE.type
                }
                // Saved only after classifying, so the next tick is compared with this one.
                currentPositionQty = openInterest
                // Prepending keeps the newest tick at position 0 in both ticksList and the
                // adapter.
                ticksList.add(0, tick)
                tradeAdapter.addData(0, tick)
                // Scrolls to the new row only when the user was already at the top.
                if (isSlideTop) {
                    bindView.rv.smoothScrollToPosition(0)
                }
            }
        }
    }

    /**
     * When the fragment is destroyed while not hidden, the contract, including its latest
     * preClosingPrice, is posted as JSON under CHANGE_CONTRACT.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!isHidden) {
            EventPush.ins().send(WebSocketEvent.CHANGE_CONTRACT.event, Gson().toJson(contractInfoBean))
        }
    }
}
