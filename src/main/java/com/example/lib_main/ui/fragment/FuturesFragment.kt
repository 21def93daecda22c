/*
 * Shows a futures quote board as three linked lists, exchanges and instruments as horizontal tabs
 * and contracts as a vertical list, driven by data handed in through setStockData and by lookup
 * tables keyed by exchange id and instrument id. Tab clicks and CHANGE_CONTRACT events update the
 * selected and previous ids, refresh the adapters and call subscribe, which unsubscribes the
 * previous instrument's contracts and subscribes the current ones over the socket. QUOTE events
 * are matched to the visible contracts by symbol, written into those beans off the main thread,
 * and pushed row by row to the contract adapter. The selection fields are shared state, so
 * setStockData must run before any click or event reads stockData.
 */
package com.example.lib_main.ui.fragment

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSONObject
import com.example.lib_common.module.EventMessage
import com.example.lib_framework.base.BaseDataBindFragment
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.helper.ContractDataProvide
import com.example.lib_framework.helper.ContractListProvide
import com.example.lib_framework.helper.InstrumentListProvide
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.module.ExchangeBean
import com.example.lib_framework.module.NotifyData
import com.example.lib_framework.module.StockBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.adapter.ContractAdapter
import com.example.lib_main.adapter.ExchangeAdapter
import com.example.lib_main.adapter.InstrumentAdapter
import com.example.lib_main.databinding.FragmentFuturesBinding
import com.example.lib_main.module.ContractArg
import com.example.lib_net.manager.HttpManager
import com.example.lib_net.manager.WebSocketEvent
import com.example.lib_net.utils.GsonUtil
import com.github.yf.stockchart.util.NumberFormatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.math.BigDecimal
import java.math.RoundingMode

/** 期货合约 */
class FuturesFragment(private val layoutRes: Int = R.layout.fragment_futures) : BaseDataBindFragment<FragmentFuturesBinding>() {
    companion object {
        /**
         * Gives the fragment an empty arguments Bundle and the default fragment_futures layout.
         */
        fun newInstance(): FuturesFragment {
            return FuturesFragment().apply {
                arguments = Bundle()
            }
        }
    }

    /** 上次交易所ID */
    private var lastExchangeId = 0

    /** 上次商品ID */
    private var lastInstrumentId = 0

    /** 选择的交易所ID */
    private var selExchangeId = 0

    /** 选择的交易所位置 */
    private var selExchangeIndex = 0

    /** 选择的商品ID */
    private var selInstrumentId = 0

    /** 选择的商品位置 */
    private var selInstrumentIndex = 0

    /** 商品Adapter */
    private val instrumentAdapter by lazy { InstrumentAdapter() }

    /** 期货Adapter */
    private val contractAdapter by lazy { ContractAdapter() }

    /** 交易所合约数据 */
    private var stockData: List<ExchangeBean> = arrayListOf()

    /** 交易所数据 */
    private val exchangeList by lazy { ContractDataProvide.getExchangeData() }

    /** 交易所Adapter */
    private val exchangeAdapter by lazy { ExchangeAdapter(exchangeList) }

    /** 订阅的品种代码List */
    private val exchangeIdList = arrayListOf<String>()

    /** 订阅的合约号List */
    private val contractIdList = arrayListOf<String>()

    /** 涨跌幅类型 */
    private var rateType = 1

    /** 成交量 */
    private var totalType = 1
    /**
     * Request code passed with the contract detail navigation so the host activity can tell which
     * screen returned a result.
     */
    private val mRequestCode = 100

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    /**
     * Click handlers are bound before the adapters are attached, but both only touch views already
     * inflated by the base class.
     */
    override fun initView() {
        super.initView()
        // 初始化点击事件
        initClick()

        // 交易所、商品、合约列表
        initTabList()
    }

    override fun initData() {
        super.initData()
        // Applies the current light or dark mode to the adapters before the first quote arrives.
        contractAdapter.updateUIMode()
        instrumentAdapter.updateUIMode()

        // 订阅行情
        subscribe()
    }

    override fun onPause() {
        super.onPause()

        // Setting the previous instrument to the current one makes the next subscribe skip its
        // unsubscribe step, because unSubscribe below already sent it.
        lastInstrumentId = this.selInstrumentId
        // 取消订阅
        unSubscribe()
    }

    /** 交易所、商品、合约列表 */
    private fun initTabList() {
        bindView.rvExchange.apply {
            adapter = exchangeAdapter
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        }
        bindView.rvInstrument.apply {
            adapter = instrumentAdapter
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        }
        bindView.rvContract.apply {
            adapter = contractAdapter
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            // 禁止RecyclerView的Item刷新闪动
            (itemAnimator as SimpleItemAnimator).changeDuration = 0
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            setHasFixedSize(true)
        }
    }

    private fun initClick() {
        // 涨跌幅
        bindView.rlRate.onClick {
            // Toggles between 1 and 2; 1 shows the price-limit label and 2 shows the range label,
            // and the adapter switches its column to match.
            rateType = if (rateType == 1) 2 else 1
            bindView.tvRate.text = if (rateType == 1) UiUtil.getResString(requireContext(), R.string.s_price_limit) else UiUtil.getResString(requireContext(), R.string.s_range)
            contractAdapter.setRateType(rateType)
        }

        // 持仓量
        bindView.rlTotal.onClick {
            // Same toggle for the volume column: 1 is trade volume, 2 is position volume.
            totalType = if (totalType == 1) 2 else 1
            bindView.tvTotal.text = if (totalType == 1) UiUtil.getResString(requireContext(), R.string.s_trade_volume) else UiUtil.getResString(requireContext(), R.string.s_position_volume)
            contractAdapter.setTotalType(totalType)
        }

        // The clicked position indexes the contract list of the currently selected instrument, so
        // it must match what contractAdapter is showing; the !! throws if that instrument has no
        // list.
        contractAdapter.setOnItemClickListener { _, _, position ->
            val info = ContractListProvide.list[selInstrumentId]?.get(position)!!
            // Stores the decimal places of the formatted tick size for the detail screen, e.g. a
            // tick formatted as "0.01" gives scale 2; a missing tick size counts as "1".
            NumberFormatUtil.contractScale = BigDecimal(NumberFormatUtil.formatPrice((info.tickSize ?: "1").toDouble())).scale()
            ARouter.getInstance().build("/main/activity/contract").withSerializable("arg", ContractArg(info, 3)).navigation(activity, mRequestCode)
        }

        instrumentAdapter.setOnItemClickListener { _, _, position ->
            // 重新订阅
            lastInstrumentId = selInstrumentId
            selInstrumentIndex = position
            // Only the clicked instrument keeps isSel true within the current exchange's list.
            InstrumentListProvide.list[selExchangeId]?.forEachIndexed { index, exchangeInfoBean -> exchangeInfoBean.isSel = index == position }
            // Takes the id from stockData at the same position, which relies on stockData's
            // instrumentInfo and InstrumentListProvide's list having the same order.
            selInstrumentId = stockData[selExchangeIndex].instrumentInfo[position].id
            // lastInstrumentId was saved above, so changeInstrument's subscribe can unsubscribe
            // the old instrument before subscribing the new one.
            changeInstrument()
        }

        exchangeAdapter.setOnItemClickListener { _, _, position ->
            // 重新订阅
            lastExchangeId = selExchangeId
            selExchangeIndex = position
            lastInstrumentId = selInstrumentId
            // Marks only the clicked exchange tab as selected.
            exchangeList.forEachIndexed { index, instrumentBean -> instrumentBean.isSel = index == position }
            selExchangeId = stockData[position].id
            // Restores the instrument previously marked selected in the new exchange; if none is
            // marked, selInstrumentId keeps its old value.
            InstrumentListProvide.list[selExchangeId]?.forEach {
                if (it.isSel) {
                    selInstrumentId = it.id
                }
            }
            changeExchange()
        }
    }

    /**
     * Precondition: stockData is non-empty and selExchangeIndex and selInstrumentIndex are valid
     * indexes into it; otherwise the lookups below throw.
     */
    fun setStockData(stockData: List<ExchangeBean>) {
        this.stockData = stockData
        selExchangeId = stockData[selExchangeIndex].id
        // Sets previous and selected ids to the same values, so the next subscribe sends no
        // unsubscribe.
        lastExchangeId = stockData[selExchangeIndex].id
        selInstrumentId = stockData[selExchangeIndex].instrumentInfo[selInstrumentIndex].id
        lastInstrumentId = stockData[selExchangeIndex].instrumentInfo[selInstrumentIndex].id
        exchangeAdapter.setList(exchangeList)
        instrumentAdapter.setList(InstrumentListProvide.list[selExchangeId])
        contractAdapter.setList(ContractListProvide.list[selInstrumentId])
    }

    /** 根据合约切换选中的交易所和商品 */
    private fun updateTab(contractBean: ContractInfoBean) {
        // Saves the current ids as previous before they change, so changeExchange's subscribe
        // unsubscribes what is on screen now.
        lastExchangeId = selExchangeId
        lastInstrumentId = selInstrumentId
        // A major contract always jumps to the first exchange and its first instrument.
        if (contractBean.isMajor) {
            selExchangeIndex = 0
            selInstrumentIndex = 0
            selExchangeId = stockData[0].id
            selInstrumentId = stockData[selExchangeIndex].instrumentInfo[selInstrumentIndex].id
            exchangeList.forEachIndexed { index, exchangeBean -> exchangeBean.isSel = index == 0 }
            InstrumentListProvide.list[selExchangeId]?.forEachIndexed { index, instrumentBean -> instrumentBean.isSel = index == 0 }
        } else {
            // 选择的交易所
            exchangeList.forEachIndexed { index, exchangeBean ->
                if (exchangeBean.title == contractBean.exchangeNo) selExchangeIndex = index
                // Only the exchange whose title equals the contract's exchangeNo stays selected;
                // if no title matches, selExchangeIndex keeps its previous value.
                exchangeBean.isSel = exchangeBean.title == contractBean.exchangeNo
            }
            selExchangeId = stockData[selExchangeIndex].id
            // 选择的商品
            InstrumentListProvide.list[selExchangeId]?.forEachIndexed { index, instrumentBean ->
                if (instrumentBean.en == contractBean.instrumentEnName) {
                    selInstrumentIndex = index
                    selInstrumentId = instrumentBean.id
                }
                // Selects the instrument whose English name matches; if none matches, the selected
                // index and id stay unchanged.
                instrumentBean.isSel = instrumentBean.en == contractBean.instrumentEnName
            }
        }
        // Rebuilds all three lists and resubscribes before scrolling, so the scroll targets the
        // new contract list.
        changeExchange()
        // Scrolls to every contract whose code matches; for a single match, that is its row.
        ContractListProvide.list[selInstrumentId]?.forEachIndexed { index, contractInfoBean ->
            if (contractInfoBean.code == contractBean.code) {
                bindView.rvContract.smoothScrollToPosition(index)
            }
        }
    }

    /**
     * Light theme colors for the header cells and instrument bar, then each adapter re-reads the
     * mode.
     */
    override fun initWhiteModeUI() {
        bindView.tvDesignation.setBackgroundResource(R.color.color_f8f)
        bindView.tvDesignation.setTextColor(UiUtil.getResColor(R.color.color_434))

        bindView.tvNewest.setBackgroundResource(R.color.color_f8f)
        bindView.tvNewest.setTextColor(UiUtil.getResColor(R.color.color_434))

        bindView.rlRate.setBackgroundResource(R.color.color_f8f)
        bindView.tvRate.setTextColor(UiUtil.getResColor(R.color.color_434))

        bindView.rlTotal.setBackgroundResource(R.color.color_f8f)
        bindView.tvTotal.setTextColor(UiUtil.getResColor(R.color.color_434))

        bindView.llInstrument.setBackgroundResource(R.color.color_f4f)

        bindView.ivRate.setImageResource(R.mipmap.icon_arrow_right_down_6767)
        bindView.ivTotal.setImageResource(R.mipmap.icon_arrow_right_down_6767)

        contractAdapter.updateUIMode()
        exchangeAdapter.updateUIMode()
        instrumentAdapter.updateUIMode()
    }

    /**
     * Dark theme counterpart of initWhiteModeUI with the same views.
     */
    override fun initNightModeUI() {
        bindView.tvDesignation.setBackgroundResource(R.color.color_1f1f)
        bindView.tvDesignation.setTextColor(UiUtil.getResColor(R.color.color_9a9a))

        bindView.tvNewest.setBackgroundResource(R.color.color_1f1f)
        bindView.tvNewest.setTextColor(UiUtil.getResColor(R.color.color_9a9a))

        bindView.rlRate.setBackgroundResource(R.color.color_1f1f)
        bindView.tvRate.setTextColor(UiUtil.getResColor(R.color.color_9a9a))

        bindView.rlTotal.setBackgroundResource(R.color.color_1f1f)
        bindView.tvTotal.setTextColor(UiUtil.getResColor(R.color.color_9a9a))

        bindView.llInstrument.setBackgroundResource(R.color.color_1f1f)

        bindView.ivRate.setImageResource(R.mipmap.icon_arrow_right_down_f2f2)
        bindView.ivTotal.setImageResource(R.mipmap.icon_arrow_right_down_f2f2)

        contractAdapter.updateUIMode()
        exchangeAdapter.updateUIMode()
        instrumentAdapter.updateUIMode()
    }

    /** 切换交易所 */
    private fun changeExchange() {
        // Refreshes all three lists because the exchange change also changes the instrument and
        // contract lists.
        exchangeAdapter.setList(exchangeList)
        instrumentAdapter.setList(InstrumentListProvide.list[selExchangeId])
        contractAdapter.setList(ContractListProvide.list[selInstrumentId])
        subscribe()
    }

    /** 切换商品 */
    private fun changeInstrument() {
        // The exchange tab is unchanged here, so only the instrument and contract lists are
        // refreshed.
        instrumentAdapter.setList(InstrumentListProvide.list[selExchangeId])
        contractAdapter.setList(ContractListProvide.list[selInstrumentId])
        subscribe()
    }

    /** 订阅行情 */
    private fun subscribe() {
        // Collects the previous instrument's symbols as instrumentNo followed by exchangeNo, with
        // contract numbers in a parallel list.
        ContractListProvide.list[lastInstrumentId]?.forEach {
            exchangeIdList.add(it.instrumentNo + it.exchangeNo)
            contractIdList.add(it.contractNo)
        }
        val param = JSONObject()
        // Unsubscribes only when the instrument actually changed, so resubscribing the same
        // instrument sends just the subscribe message.
        if (lastInstrumentId != selInstrumentId) {
            param["symbol"] = exchangeIdList
            param["time"] = contractIdList
            param["channel"] = WebSocketEvent.QUOTE.event
            param["event"] = WebSocketEvent.UNSUBSCRIBE.event
            HttpManager.send(param.toJSONString())
        }
        // The same list objects are refilled for the subscribe message; param is serialized at
        // each send, so the earlier message is already fixed.
        exchangeIdList.clear()
        contractIdList.clear()

        ContractListProvide.list[selInstrumentId]?.forEach {
            exchangeIdList.add(it.instrumentNo + it.exchangeNo)
            contractIdList.add(it.contractNo)
            // Resets the per-row counter and highlight so the first quote after subscribing does
            // not flash a background.
            it.showNum = 0
            it.showBg = false
        }
        // After this call, exchangeIdList and contractIdList hold exactly the subscribed symbols,
        // which unSubscribe relies on.
        param["symbol"] = exchangeIdList
        param["time"] = contractIdList
        param["channel"] = WebSocketEvent.QUOTE.event
        param["event"] = WebSocketEvent.SUBSCRIBE.event
        HttpManager.send(param.toJSONString())
    }

    /** 取消订阅 */
    private fun unSubscribe() {
        // Clears highlight state on the current rows so they start fresh when the screen resumes.
        val idList = arrayListOf<Int>()
        ContractListProvide.list[selInstrumentId]?.forEach {
            idList.add(it.id)
            it.showNum = 0
            it.showBg = false
        }
        val params = JSONObject()
        // Sends the lists left over from the last subscribe call, i.e. the symbols currently
        // subscribed.
        params["symbol"] = exchangeIdList
        params["time"] = contractIdList
        params["channel"] = WebSocketEvent.QUOTE.event
        params["event"] = WebSocketEvent.UNSUBSCRIBE.event
        HttpManager.send(params.toJSONString())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage) {
        // Every EventMessage delivered here must carry a String msg, since the cast runs before
        // the event type is checked.
        val data = event.msg as String
        val eventType = event.msgId
        if (eventType == WebSocketEvent.OPEN.event) {
            // After the socket reopens, subscriptions are sent again, but only while the screen is
            // showing.
            if (isActivityShow()) subscribe()
        } else if (eventType == WebSocketEvent.CHANGE_CONTRACT.event) {
            val contract = GsonUtil.gson.fromJson(data, ContractInfoBean::class.java)
            updateTab(contract)
        } else if (eventType == WebSocketEvent.QUOTE.event) {
            // Only the first element of the quote array is applied.
            val bean = GsonUtil.gson.fromJson(data, StockBean::class.java)
            // 报价数据
            val quoteData = bean.data
            if (!quoteData.isNullOrEmpty()) {
                lifecycleScope.launch {
                    val quote = quoteData[0]
                    flow {
                        // Reads the selected instrument's contracts when the flow runs; if none
                        // exist, nothing is emitted.
                        val contracts = ContractListProvide.list[selInstrumentId] ?: return@flow
                        contracts.forEachIndexed { position, contractInfoBean ->
                            if (bean.symbol == contractInfoBean.instrumentNo + contractInfoBean.exchangeNo + "_" + contractInfoBean.contractNo) {

                                val lastPrice = BigDecimal(quote.last_price)
                                val preClose = BigDecimal(quote.pre_close_price)
                                val ratio = BigDecimal(100)
                                val value = lastPrice.minus(preClose).toString()
                                var change = "0"
                                // 昨收为0时不计算涨跌幅
                                if (preClose.signum() != 0) {
                                    // Percent change at 5 decimal places before scaling, e.g. last
                                    // 105 and previous close 100 give 5/100 = 0.05000, times 100 =
                                    // 5.00000.
                                    change = lastPrice.minus(preClose).divide(preClose, 5, RoundingMode.HALF_UP).multiply(ratio).toString()
                                }
                                // The first quote after a reset has showNum 0, so no background is
                                // shown; later quotes show one.
                                contractInfoBean.showBg = contractInfoBean.showNum > 0
                                val oldPrice = contractInfoBean.lastPrice.toBigDecimalOrNull()
                                // True when the new price is below the previous one; if the stored
                                // price is not numeric, the two strings are compared instead.
                                contractInfoBean.showBgColor = if (oldPrice != null) oldPrice > lastPrice else contractInfoBean.lastPrice > quote.last_price
                                contractInfoBean.lastPrice = quote.last_price
                                contractInfoBean.askPrice = quote.ask_price
                                contractInfoBean.bidPrice = quote.bid_price
                                contractInfoBean.openingPrice = quote.open_price
                                contractInfoBean.highPrice = quote.highest_price
                                contractInfoBean.lowPrice = quote.lowest_price
                                contractInfoBean.changeRate = change
                                contractInfoBean.changeValue = value
                                contractInfoBean.totalQty = quote.volume
                                contractInfoBean.preClosingPrice = quote.pre_close_price
                                contractInfoBean.preSettlePrice = quote.pre_settlement_price
                                contractInfoBean.positionQty = quote.open_interest
                                // Counts the quotes applied to this row since the last reset.
                                contractInfoBean.showNum++
                                emit(NotifyData(data = ContractInfoBean()).apply {
                                    this.position = position
                                    this.data = contractInfoBean
                                })
                            }
                        }
                    }.flowOn(Dispatchers.IO).collect {
                        contractAdapter.setData(it.position, it.data)
                    }
                }
            }
        }
    }
}
