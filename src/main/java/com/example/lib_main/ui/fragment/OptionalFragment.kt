/*
 * Shows the saved contract list, keeps its prices live from quote pushes and lets two header taps
 * switch which rate and volume figures the rows show. initData loads the contracts into the
 * adapter, builds two matching id lists from them and sends a quote subscribe; onPause sends the
 * unsubscribe built from those same lists. Quote messages arrive on the main thread through
 * EventBus. A flow on the IO dispatcher finds the matching contract, writes the new fields onto it
 * and emits its row position, and the collector on the main thread redraws that row. The theme
 * methods do nothing until initView has run.
 */
package com.example.lib_main.ui.fragment

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.alibaba.fastjson.JSONObject
import com.example.lib_common.module.EventMessage
import com.example.lib_framework.base.BaseDataBindFragment
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.manager.ContractManager
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.module.NotifyData
import com.example.lib_framework.module.StockBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.adapter.ContractAdapter
import com.example.lib_main.databinding.FragmentOptionalBinding
import com.example.lib_main.module.ContractArg
import com.example.lib_net.manager.HttpManager
import com.example.lib_net.manager.WebSocketEvent
import com.example.lib_net.utils.GsonUtil
import com.github.yf.stockchart.util.NumberFormatUtil
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OptionalFragment @JvmOverloads constructor(@LayoutRes private val layoutRes: Int = R.layout.fragment_optional) :
    BaseDataBindFragment<FragmentOptionalBinding>() {

    /**
     * Set at the start of initView; initWhiteModeUI and initNightModeUI skip all their work while
     * it is false.
     */
    private var isinit: Boolean = false

    override fun getLayoutRes(): Int = layoutRes

    /**
     * Each of these flips between 1 and 2 and is handed to the adapter. For rateType, 1 shows the
     * price-limit label and 2 the range label; for totalType, 1 shows trade volume and 2 position
     * volume.
     */
    private var rateType = 1
    private var totalType = 1

    /**
     * Replaced in initData by the same list object given to the adapter, so an index here is also
     * an adapter row position; the click handler and the quote loop both rely on that.
     */
    var optionalContractList: MutableList<ContractInfoBean> = mutableListOf()

    private val contractAdapter by lazy { ContractAdapter() }

    /**
     * Both lists are filled in the same order, one entry per contract: instrumentNo + exchangeNo
     * here, contractNo in contractIdList. They are sent as "symbol" and "time" in both subscribe
     * messages.
     */
    private var exchangeIdList = mutableListOf<String>()
    private var contractIdList = mutableListOf<String>()

    override fun initView() {
        isinit = true
        super.initView()
        // The empty layout is shown whenever the adapter has no contracts.
        contractAdapter.setEmptyView(
            layoutInflater.inflate(
                R.layout.layout_empty,
                null
            )
        )

        bindView.run {
            rlRate.onClick {
                // Each tap toggles the value, e.g. 1 becomes 2 and a second tap returns it to 1;
                // the header label and the adapter are updated to match.
                rateType = if (rateType == 1) 2 else 1
                tvRate.text = if (rateType == 1) UiUtil.getResString(
                    requireContext(),
                    R.string.s_price_limit
                ) else UiUtil.getResString(requireContext(), R.string.s_range)
                contractAdapter.setRateType(rateType)
            }

            rlTotal.onClick {
                totalType = if (totalType == 1) 2 else 1
                tvTotal.text = if (totalType == 1) UiUtil.getResString(
                    requireContext(),
                    R.string.s_trade_volume
                ) else UiUtil.getResString(requireContext(), R.string.s_position_volume)
                contractAdapter.setTotalType(totalType)
            }

            rvContract.run {
                adapter = contractAdapter
                layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
                setHasFixedSize(true)
            }
        }
    }

    override fun initData() {
        super.initData()
        // The list is the shared ContractManager list, newest first, holding the same objects other
        // screens hold, so quote updates below mutate those.
        optionalContractList = ContractManager.optionalContractList.reversed().toMutableList()
        contractAdapter.setList(optionalContractList)
        // The chart scale is set to the number of decimals in the formatted tick size before
        // opening the contract screen. For example, a formatted "0.01" gives a scale of 2, and a
        // missing tickSize falls back to 1.0.
        contractAdapter.setOnItemClickListener { _, _, position ->
            NumberFormatUtil.setContractScale(
                BigDecimal(
                    NumberFormatUtil.formatPrice(
                        optionalContractList[position].tickSize?.toDouble() ?: 1.0
                    )
                ).scale()
            )
            navigate(
                "/main/activity/contract",
                ContractArg(optionalContractList[position], 3)
            )
        }
        // The lists are cleared first so that running initData again rebuilds them instead of
        // adding duplicate ids.
        exchangeIdList.clear()
        contractIdList.clear()
        optionalContractList.forEach {
            exchangeIdList.add(it.instrumentNo + it.exchangeNo)
            contractIdList.add(it.contractNo)
        }

        // Nothing is sent when the list is empty, because subscribe checks exchangeIdList first.
        subscribe()
    }


    override fun onPause() {
        super.onPause()
        // The unsubscribe message uses the same two lists built in initData, so it covers exactly
        // the contracts that were subscribed.
        unSubscribe()
    }

    override fun initWhiteModeUI() {
        if (isinit) {
            bindView.tvDesignation.setBackgroundResource(R.color.color_f8f)
            bindView.tvDesignation.setTextColor(UiUtil.getResColor(R.color.color_434))
            bindView.tvNewest.setBackgroundResource(R.color.color_f8f)
            bindView.tvNewest.setTextColor(UiUtil.getResColor(R.color.color_434))
            bindView.rlRate.setBackgroundResource(R.color.color_f8f)
            bindView.tvRate.setTextColor(UiUtil.getResColor(R.color.color_434))
            bindView.rlTotal.setBackgroundResource(R.color.color_f8f)
            bindView.tvTotal.setTextColor(UiUtil.getResColor(R.color.color_434))
            bindView.ivRate.setImageResource(R.mipmap.icon_arrow_right_down_6767)
            bindView.ivTotal.setImageResource(R.mipmap.icon_arrow_right_down_6767)
            contractAdapter.updateUIMode()
        }
    }

    override fun initNightModeUI() {
        if (isinit) {
            bindView.tvDesignation.setBackgroundResource(R.color.color_1f1f)
            bindView.tvDesignation.setTextColor(UiUtil.getResColor(R.color.color_9a9a))
            bindView.tvNewest.setBackgroundResource(R.color.color_1f1f)
            bindView.tvNewest.setTextColor(UiUtil.getResColor(R.color.color_9a9a))
            bindView.rlRate.setBackgroundResource(R.color.color_1f1f)
            bindView.tvRate.setTextColor(UiUtil.getResColor(R.color.color_9a9a))
            bindView.rlTotal.setBackgroundResource(R.color.color_1f1f)
            bindView.tvTotal.setTextColor(UiUtil.getResColor(R.color.color_9a9a))
            bindView.ivRate.setImageResource(R.mipmap.icon_arrow_right_down_f2f2)
            bindView.ivTotal.setImageResource(R.mipmap.icon_arrow_right_down_f2f2)
            contractAdapter.updateUIMode()
        }
    }

    private fun subscribe() {
        if (exchangeIdList.isNotEmpty()) {
            //订阅行情数据
            val subscribeJson = JSONObject()
            subscribeJson["symbol"] = exchangeIdList
            subscribeJson["time"] = contractIdList
            subscribeJson["channel"] = WebSocketEvent.QUOTE.event
            subscribeJson["event"] = WebSocketEvent.SUBSCRIBE.event
            HttpManager.send(subscribeJson.toJSONString())
        }
    }

    private fun unSubscribe() {
        if (exchangeIdList.isNotEmpty()) {
            //取消订阅行情数据
            val unSubscribeJson = JSONObject()
            unSubscribeJson["symbol"] = exchangeIdList
            unSubscribeJson["time"] = contractIdList
            unSubscribeJson["channel"] = WebSocketEvent.QUOTE.event
            unSubscribeJson["event"] = WebSocketEvent.UNSUBSCRIBE.event
            HttpManager.send(unSubscribeJson.toJSONString())
        }
    }


    /**
     * MAIN_ORDERED queues delivery on the main thread in posting order. The cast on msg throws if
     * a message carries anything other than a String.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventMessage) {
        val msg = event.msg as String
        if (event.msgId == WebSocketEvent.QUOTE.event) {
            // Only quote messages are parsed, and only the first element of data is applied.
            val bean = GsonUtil.gson.fromJson(msg, StockBean::class.java)
            if (!bean.data.isNullOrEmpty()) {//行情更新
                lifecycleScope.launch {
                    val data = bean.data!![0]
                    flow {
                        val notifyData = NotifyData(
                            data = ContractInfoBean()
                        )
                        // The key for a contract is instrumentNo + exchangeNo + "_" + contractNo
                        // and is compared with the message's symbol. Every contract that matches
                        // is updated and emitted, so duplicate entries each get the quote.
                        optionalContractList.forEachIndexed { index, contractInfo ->
                            val instrumentNo =
                                contractInfo.instrumentNo + contractInfo.exchangeNo + "_" + contractInfo.contractNo
                            if (bean.symbol == instrumentNo) {
                                val now = BigDecimal(data.last_price)
                                val preClose = BigDecimal(data.pre_close_price)
                                val multiplicator = BigDecimal(100)

                                // The change value is the plain difference between last and
                                // previous close, e.g. 105 - 100 gives "5".
                                val value = now.subtract(preClose).toString()
                                // Change rate is (last - preClose) / preClose rounded HALF_UP to 5
                                // decimals, then scaled to percent: last 105, preClose 100 gives
                                // 0.05000 * 100 = 5.00000. With no previous close it stays "0".
                                val changeRate = if (preClose.signum() == 0) "0" else now.subtract(preClose).divide(
                                    preClose,
                                    5,
                                    RoundingMode.HALF_UP
                                ).multiply(multiplicator).toString()


                                // showBgColor is true when the stored price is above the new one,
                                // which means the price fell. showBg is read before showNum is
                                // incremented, so it stays false on a contract's first update and
                                // is true on every update after that.
                                contractInfo.showBgColor =
                                    (contractInfo.lastPrice.compareTo(data.last_price) > 0)
                                contractInfo.showBg = contractInfo.showNum > 0
                                contractInfo.lastPrice = data.last_price
                                contractInfo.askPrice = data.ask_price
                                contractInfo.bidPrice = data.bid_price
                                contractInfo.openingPrice = data.open_price
                                contractInfo.highPrice = data.highest_price
                                contractInfo.lowPrice = data.lowest_price
                                contractInfo.changeRate = changeRate
                                contractInfo.changeValue = value
                                contractInfo.totalQty = data.volume
                                contractInfo.preClosingPrice = data.pre_close_price
                                contractInfo.preSettlePrice = data.pre_settlement_price
                                contractInfo.positionQty = data.open_interest
                                contractInfo.showNum += 1

                                notifyData.position = index
                                notifyData.data = contractInfo
                                emit(notifyData)
                            }
                        }
                    }.flowOn(Dispatchers.IO).collect {
                        contractAdapter.setData(it.position, it.data)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Creates the fragment with the default layout and an empty arguments Bundle.
         */
        fun newInstance(): OptionalFragment = OptionalFragment().apply {
            arguments = Bundle()
        }
    }
}
