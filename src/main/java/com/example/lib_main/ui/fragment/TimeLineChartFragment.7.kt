package com.example.lib_main.ui.fragment

import androidx.lifecycle.lifecycleScope
import com.example.lib_common.module.EventMessage
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.formatPrice
import com.example.lib_framework.helper.OrderStatus
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.module.OrderBean
import com.example.lib_framework.module.PositionDetail
import com.example.lib_framework.module.StockBean
import com.example.lib_framework.module.WsBookEventBean
import com.example.lib_framework.module.WsChartBean
import com.example.lib_framework.module.WsOrdersEventBean
import com.example.lib_framework.module.WsPositionEventBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.FragmentTimeLineBinding
import com.example.lib_main.view_model.ViewModelContract
import com.example.lib_net.manager.WebSocketEvent
import com.example.lib_net.module.WebsocketBean
import com.example.lib_net.utils.GsonUtil
import com.github.yf.stockchart.StockChartConfig
import com.github.yf.stockchart.entities.KEntity
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TimeLineChartFragment : BaseMvvmFragment<FragmentTimeLineBinding, ViewModelContract>() {

    private var contractInfoBean: ContractInfoBean? = null
    private val chartConfig = StockChartConfig()
    private var contractId: String? = null
    private var lastPrice: String? = null
    private var bidPrice: String = ""
    private var askPrice: String = ""

    private val positionDetailList: MutableList<PositionDetail> = mutableListOf()
    private var isFirstPosition: Boolean = false
    private val orderDetailList: MutableList<OrderBean> = mutableListOf()
    private var isFirstOrder: Boolean = false


    private var positionBuyNum: Int = 0
    private var positionSellNum: Int = 0
    private var currentPositionSide = 0

    private var contractSubId: String? = null


    private var kLineEndTime = 0L

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage) {
        val wsMessage: String = event.msg as String
        val wsBean = GsonUtil.gson.fromJson(wsMessage, WebsocketBean::class.java)
        if (wsBean?.event == WebSocketEvent.POSITION.event) {
            // 持仓
            val tmp: WsPositionEventBean = GsonUtil.gson.fromJson(wsMessage, WsPositionEventBean::class.java)

            val positionBean = tmp.data

            // The first position push after a reset clears the old list, so each batch replaces
            // the previous snapshot instead of adding to it.
            if (!isFirstPosition) {
                positionDetailList.clear()
                isFirstPosition = true
            }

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

            // Orders use the same batch scheme as positions, where the first push clears the list
            // and a null push closes the batch.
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
                // order_state arrives as a numeric code and is turned into its character so it can
                // be compared with the OrderStatus type strings.
                order.orderStatus = wsOrder.order_state.toChar().toString()
                order.orderLot = wsOrder.volume
                order.executeLot = wsOrder.order_match_qty
                order.orderTime = wsOrder.insert_time

                // Only working orders (submitted, accepted or queued) are kept. Filled or
                // cancelled ones are dropped from the list.
                if (order.orderStatus == OrderStatus.SUBMIT.type ||
                    order.orderStatus == OrderStatus.ACCEPT.type ||
                    order.orderStatus == OrderStatus.QUEUED.type
                ) {
                    orderDetailList.add(order)
                }

            } else {
                isFirstOrder = false
            }
        }


        when (event.msgId) {
            // Subscriptions are resent when the socket opens, but only while the screen is
            // showing.
            WebSocketEvent.OPEN.event -> {
                if (isActivityShow()) {
                    subscribe()
                }
            }
            WebSocketEvent.QUOTE.event -> {
                // 行情
                val binding = bindView as FragmentTimeLineBinding
                val starBean = GsonUtil.gson.fromJson(wsMessage, StockBean::class.java)

                if (!starBean.data.isNullOrEmpty()) {
                    val dataBean = starBean.data!![0]
                    val bean = contractInfoBean
                    if (bean != null) {
                        // The quote symbol is built as instrumentNo + exchangeNo + "_" +
                        // contractNo. A quote for any other contract is ignored.
                        val subKey = bean.instrumentNo + bean.exchangeNo + "_" + bean.contractNo
                        if (starBean.symbol == subKey) {

                            lastPrice = dataBean.last_price
                            // The previous close is stored on the contract so that book updates
                            // can tell whether a baseline exists for colouring prices.
                            bean.preClosingPrice = dataBean.pre_close_price

                            // 最新价
                            val curPrice = BigDecimal(dataBean.last_price)
                            // 昨收
                            val prePrice = BigDecimal(dataBean.pre_close_price)

                            // 100
                            val hundred = BigDecimal(100)
                            val changeValue = curPrice.subtract(prePrice).toString()

                            // 涨跌幅
                            val changeRate =
                                curPrice.subtract(prePrice).divide(prePrice, 5, RoundingMode.HALF_UP)
                                    .multiply(hundred).toString()

                            initPriceInfo(dataBean.last_price, changeValue, changeRate)

                            // 总成交量
                            binding.includePrice.tvTotalQty.text = dataBean.volume
                            // 现持仓量
                            binding.includePrice.tvPositionQty.text = dataBean.open_interest

                            // The flow only carries lastPrice so the chart refresh runs in a
                            // coroutine tied to the fragment lifecycle. The emit happens on IO,
                            // and the collect runs back on the main dispatcher.
                            lifecycleScope.launch {
                                flow { emit(lastPrice) }
                                    .flowOn(Dispatchers.IO)  // 异步执行
                                    .catch { it.printStackTrace() }  // 错误处理
                                    .collect { bindView.chart.notifyChanged() }  // 收集结果并处理
                            }

                        }
                    }
                }
            }
            WebSocketEvent.BOOK.event -> {
                // 盘口
                val binding = bindView as FragmentTimeLineBinding
                val tmpBook = GsonUtil.gson.fromJson(wsMessage, WsBookEventBean::class.java)
                // Book data is used only for the subscribed contract (contractSubId), and only the
                // first level is read.
                if (!tmpBook.data.isNullOrEmpty() && tmpBook.symbol == contractSubId) {
                    val bookDetail = tmpBook.data!![0]
                    bidPrice = bookDetail.bid1_price
                    askPrice = bookDetail.ask1_price
                    // The !! throws if a book push arrives before contractInfoBean is set. Bid and
                    // ask are only shown once a previous close is known, since their colour
                    // depends on it.
                    val preClosingPrice = contractInfoBean!!.preClosingPrice.orEmpty()
                    val isEmpty = preClosingPrice.isEmpty()
                    // 买1价
                    if (!isEmpty) {
                        setTxColorByPrice(bidPrice, binding.includePrice.tvBuyPrice)

                        binding.includePrice.tvBuyPrice.text = bidPrice.formatPrice()
                        binding.includePrice.tvBuyNum.text = bookDetail.bid1_volume
                    }
                    // 卖1价
                    if (!isEmpty) {
                        setTxColorByPrice(askPrice, binding.includePrice.tvSellPrice)

                        binding.includePrice.tvSellPrice.text = askPrice.formatPrice()
                        binding.includePrice.tvSellNum.text = bookDetail.ask1_volume
                    }
                }
            }
        }

        // k线
        if (event.msgId.contains(WebSocketEvent.CHART.event)) {
            val chartWsTmp = GsonUtil.gson.fromJson(wsMessage, WsChartBean::class.java)
            val dataTmp = chartWsTmp.data
            if (!dataTmp.isNullOrEmpty()) {
                // Candles are merged only once kLineEndTime is set and only when the incoming
                // candle does not start after it. Pushes before that point, or past the end time,
                // are dropped.
                if (kLineEndTime != 0L && kLineEndTime >= dataTmp[0].time) {
                    val data = dataTmp[0]

                    // 去掉空的占位k线
                    val kEntities = chartConfig.kEntities
                        .filter { it.flag != 1 }
                        .toMutableList()

                    // last() throws on an empty list. This relies on the chart already holding at
                    // least one real candle before a push arrives.
                    val last = kEntities.last()

                    val rawDate = data.time
                    // A push with the same time as the last candle updates it in place, and a
                    // later time appends a new candle. An older time changes nothing, but padding
                    // is still rebuilt.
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
                        val count: Int = if (diff <= 50) 1 else 5
                        val step = (diff / count).toInt()
                        for (i in 1..step) {
                            val entity = KEntity.obtainEmptyKEntity()
                            // Only the final placeholder carries a timestamp, pinned to
                            // kLineEndTime so the axis reaches the session end; the others keep
                            // whatever time obtainEmptyKEntity gives them.
                            if (i == step) {
                                entity.time = kLineEndTime
                            }
                            kEntities.add(entity)
                        }
                    }


                    chartConfig.setKEntities(kEntities)
                    bindView.chart.notifyChanged()
                }
            }
        }

    }

    private fun updateCloseOutPositionNum() {
        // A count of zero shows the "no position" text, and otherwise the amount label is followed
        // by the count in parentheses.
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
        // The position with the largest openLot for this contract decides which side the
        // close-position label shows.
        val find = positionDetailList.sortedByDescending { it.openLot }
            .find { it.contractId == contractId }
        if (find == null) {
            setCloseAPositionTxEmpty()
        } else {
            currentPositionSide = find.side
            // A long position (market or limit buy) is closed by selling, so the sell count is
            // shown. Any other side shows the buy action and buy count.
            if (currentPositionSide == SideType.BUY_MARKET.type || find.side == SideType.BUY_LIMIT.type) {
                setCloseAPositionTxBuy()
            } else {
                setCloseAPositionTxSell()
            }
        }
    }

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

}
