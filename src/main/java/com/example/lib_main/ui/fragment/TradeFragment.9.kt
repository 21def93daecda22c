package com.example.lib_main.ui.fragment

import androidx.lifecycle.lifecycleScope
import com.example.lib_common.event.EventPush
import com.example.lib_common.module.EventMessage
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.formatPrice
import com.example.lib_framework.ext.gone
import com.example.lib_framework.helper.ContractListProvide
import com.example.lib_framework.helper.OrderStatus
import com.example.lib_framework.manager.SubscribeData
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.module.OrderBean
import com.example.lib_framework.module.PositionDetail
import com.example.lib_framework.module.StockBean
import com.example.lib_framework.module.TradeExecutionBean
import com.example.lib_framework.module.WsBookEventBean
import com.example.lib_framework.module.WsDealsEventBean
import com.example.lib_framework.module.WsFundEventBean
import com.example.lib_framework.module.WsOrderEventBean
import com.example.lib_framework.module.WsOrdersEventBean
import com.example.lib_framework.module.WsPositionEventBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.FragmentTradeBinding
import com.example.lib_main.utils.getFee
import com.example.lib_main.view_model.ViewModelContract
import com.example.lib_net.manager.WebSocketEvent
import com.example.lib_net.module.WebsocketBean
import com.example.lib_net.utils.GsonUtil
import com.google.gson.Gson
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TradeFragment(private val type: Int = 0) : BaseMvvmFragment<FragmentTradeBinding, ViewModelContract>() {

    private var contractInfoBean = ContractInfoBean()
    private var bidPrice: String = ""
    private var askPrice: String = ""
    private var lastPrice: String? = ""
    private var positionDetailList= mutableListOf<PositionDetail>()
    private val orderDetailList = mutableListOf<OrderBean>()
    private val entrustDetailList = mutableListOf<OrderBean>()
    private val tradeExecutionList = mutableListOf<TradeExecutionBean>()
    private var tickSize: String = ""
    private var isFirstPosition = false
    private var isFirstOrder = false
    private var isFirstDeal = false


    internal val exchangeIdList= mutableListOf<String>()
    internal val contractIdList= mutableListOf<String>()

    private var changeOrderBean: OrderBean? = null


    internal var contractSubId: String? = "" //当前订阅的标的
    private var bookSubTime = 0L

    private var quoteSubTime = 0L
    private var restartSubTime = 0L

    private var changeBidPrice: String? = ""
    private var changeAskPrice: String? = ""
    private var changeLastPrice: String? = ""

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage<String?>) {
        val msgBeanStr = event.msg as String
        val wsBean = GsonUtil.gson.fromJson(msgBeanStr, WebsocketBean::class.java)
        when (wsBean?.event) {
            WebSocketEvent.FUND.event -> {
                val msgBean = GsonUtil.gson.fromJson(msgBeanStr, WsFundEventBean::class.java)
                msgBean?.let {
                    val key = "${msgBean.currency_group_no}${msgBean.currency_no}"
                    SubscribeData.fundList[key] = it
                    currencyExchange()
                }
            }
            //仓位管理
            WebSocketEvent.POSITION.event -> {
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
                    initPositionCount()
                    updateCloseOutPositionNum()

                    val contractList = ContractListProvide.getList()
                    positionDetailList.forEach{positionDetail->
                        contractList.forEach{ entry ->
                            for(contractInfoBean in entry.value){
                                if(positionDetail.contractCode == contractInfoBean.code){
                                    // Tick size falls back to "1" when the matched contract has
                                    // none, so later price steps never work on a null.
                                    positionDetail.tickSize = contractInfoBean.tickSize ?: "1"
                                    positionDetail.orderDefaultNum = contractInfoBean.orderDefaultNum
                                    // This break leaves only the inner loop over one group's
                                    // contracts; the remaining groups in the provider's list are
                                    // still scanned.
                                    break
                                }
                            }
                        }
                        // Codes are built as exchange + instrument + contract on both sides, so a
                        // position on the contract already on screen is not added to the extra
                        // quote subscription.
                        val currentCode = "${contractInfoBean.exchangeNo}${contractInfoBean.instrumentNo}${contractInfoBean.contractNo}"
                        val positionCode = "${positionDetail.exchangeNo}${positionDetail.instrumentNo}${positionDetail.contractNo}"
                        if(positionCode != currentCode){
                            // The exchange id is built instrument-first, the reverse of
                            // positionCode, and stays index-aligned with contractIdList; the two
                            // lists must always be added to together.
                            exchangeIdList.add("${positionDetail.instrumentNo}${positionDetail.exchangeNo}")
                            contractIdList.add(positionDetail.contractNo)
                        }
                    }

                    if(exchangeIdList.isNotEmpty()){
                        // Copies are passed so the subscription is not tied to lists this fragment
                        // keeps appending to.
                        viewModel.subscribeQuote(exchangeIdList.toMutableList(),contractIdList.toMutableList())
                    }

                    contractPositionFragment.setPositionData(positionDetailList)

                    // Resetting the flag makes the next POSITION message clear the list and begin
                    // a fresh snapshot.
                    isFirstPosition = false
                }
            }
            //全部委托单管理
            WebSocketEvent.ORDERS.event -> {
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
                            orderStatus = "${data.order_state}"
                            orderLot = data.volume
                            executeLot = data.order_match_qty
                            orderTime = data.insert_time
                        }

                        // Only submitted, accepted or queued orders are still working and go to
                        // the entry-order list; every order, whatever its state, goes to the
                        // entrust list.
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
                        // Profit and loss is not carried in the deal message and is set to "0";
                        // commission comes from the commodity's fee.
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
                // An order report triggers a reload of today's orders before the toast, whatever
                // the report says.
                viewModel.getOrderToday {}
                val orderBean = GsonUtil.gson.fromJson(msgBeanStr, WsOrderEventBean::class.java)
                val instrument = "${orderBean.commodity_no}${orderBean.contract_no}"
                // An empty msg means success: an insert shows instrument, side and lots; any other
                // action shows the generic submitted text. A non-empty msg is shown as is.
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
                // A fill changes positions, executions and orders, so all three are reloaded and
                // the change-price panel is hidden.
                viewModel.getTradPositionData {}
                viewModel.getTradExecutionData {}
                viewModel.getOrderToday {}
                bindView.rlChangePrice.gone()
            }
        }

        // This second switch keys on msgId, not on the payload's event field, so one message can
        // be handled by both switches.
        when(event.msgId){
            WebSocketEvent.OPEN.event -> {
                // Subscriptions and the initial loads run on socket open only while the screen is
                // visible.
                if(isActivityShow()){
                    subscribe()
                    initNet()
                }
            }
            WebSocketEvent.QUOTE.event -> {
                val msgBean = GsonUtil.gson.fromJson(msgBeanStr, StockBean::class.java)
                if(!msgBean.data.isNullOrEmpty() ){
                    val quote = msgBean.data!![0]
                    if(msgBean.symbol == contractSubId){
                        // The volume delta is shown only once a previous total exists, and only
                        // when positive; a first quote or a reset volume leaves the last-trade
                        // count as it was.
                        if (contractInfoBean.totalQty.isNotEmpty()) {
                            val txtQty = BigDecimal(contractInfoBean.totalQty)
                            val webTxtQty = BigDecimal(quote.volume)
                            // Example: a stored total of 1200 and a quote volume of 1250 show 50.
                            if (webTxtQty.subtract(txtQty).toInt() > 0) {
                                bindView.tvLastNum.text = webTxtQty.subtract(txtQty).toString()
                            }

                        }

                        contractInfoBean.totalQty = quote.volume
                        contractInfoBean.lastPrice = quote.last_price
                        contractInfoBean.preClosingPrice = quote.pre_close_price
                        lastPrice = quote.last_price

                        bindView.tvLastPrice.text = quote.last_price?.formatPrice()

                        // The flow only hands contractInfoBean back to the main collector, where
                        // close-out counts are recomputed from the fresh last price; errors are
                        // swallowed.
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

                    }
                    //改单行情
                    if(changeOrderBean != null){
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

                    bidPrice = quote.bid1_price
                    askPrice = quote.ask1_price
                    // Best bid and ask are stored on every book update but shown only after a
                    // quote has filled the previous close.
                    if (contractInfoBean.preClosingPrice.isNotEmpty()) {
                        bindView.tvBuyPrice.text = bidPrice.formatPrice()
                        bindView.tvBuyNum.text = quote.bid1_volume

                        bindView.tvSellPrice.text = askPrice.formatPrice()
                        bindView.tvSellNum.text = quote.ask1_volume
                    }

                    // Time is in whole seconds, to match quoteSubTime and restartSubTime.
                    bookSubTime = System.currentTimeMillis()/1000
                    //超过重订阅间隔则重新订阅行情
                    if(bookSubTime - quoteSubTime> restartSubTime){
                        viewModel.subscribeQuote(exchangeIdList,contractIdList)
                    }
                }

                //改单盘口
                if(changeOrderBean != null){
                    val symbol = changeOrderBean!!.instrumentNo+changeOrderBean!!.exchangeNo+"_"+changeOrderBean!!.contractNo
                    if(msgBean.symbol == symbol){
                        // The change-order book is checked apart from the data check above, so it
                        // updates even when the book is not for the displayed contract.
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
        safeKeyboard.release()
        // The current contract is broadcast only when the fragment is destroyed while visible, so
        // a hidden tab does not override the selection.
        if (!isHidden){
            EventPush.ins().send(WebSocketEvent.CHANGE_CONTRACT.event, Gson().toJson(contractInfoBean))
        }
    }


}
