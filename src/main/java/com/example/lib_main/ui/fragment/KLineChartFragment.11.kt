package com.example.lib_main.ui.fragment

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.example.lib_common.module.EventMessage
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.addWithLimit
import com.example.lib_framework.ext.formatPrice
import com.example.lib_framework.helper.ChartType
import com.example.lib_framework.helper.OrderStatus
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.module.Data
import com.example.lib_framework.module.OrderBean
import com.example.lib_framework.module.PositionDetail
import com.example.lib_framework.module.StockBean
import com.example.lib_framework.module.WsBookEventBean
import com.example.lib_framework.module.WsChartBean
import com.example.lib_framework.module.WsOrdersEventBean
import com.example.lib_framework.module.WsPositionEventBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.FragmentKLineBinding
import com.example.lib_main.view_model.ViewModelContract
import com.example.lib_net.manager.WebSocketEvent
import com.example.lib_net.module.WebsocketBean
import com.example.lib_net.utils.GsonUtil
import com.github.yf.stockchart.StockChartConfig
import com.github.yf.stockchart.entities.IKEntity
import com.github.yf.stockchart.entities.KEntity
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class KLineChartFragment : BaseMvvmFragment<FragmentKLineBinding, ViewModelContract>() {
    private lateinit var chartType: ChartType
    private var positionBuyNum: Int
    private var positionSellNum: Int
    var contractInfoBean: ContractInfoBean
    private val chartConfig: StockChartConfig
    private var bidPrice: String
    private var askPrice: String
    var lastPrice: String
    private var risesAndFallsMode: String
    private var isChartRightEnd: Boolean
    private val kLineEmptyNum: Int
    private var positionDetailList: MutableList<PositionDetail>
    private var isFirstPosition: Boolean
    private var orderDetailList: MutableList<OrderBean>
    private var isFirstOrder: Boolean
    private var contractSubId: String

    /**
     * 根据价格设置文字颜色
     */
    private fun setTxColorByPrice(price: String, view: TextView) {
        // When the previous close is empty the text colour is left unchanged, because there is
        // nothing to compare against.
        val preClose = contractInfoBean.preClosingPrice
        if (preClose.isNotEmpty()) {
            when {
                price.toDouble() > preClose.toDouble() -> {
                    // In "red_rises_and_green_falls" mode a price above the previous close gets
                    // up_color; in any other mode the colours are swapped.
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
        // Contracts are matched on exchange, instrument and contract numbers joined together, the
        // same way each position's key is built below.
        val contractCode =
            contractInfoBean.run { exchangeNo + instrumentNo + contractNo }
        // The counts are reset first so that repeated calls recount from scratch instead of adding
        // up.
        positionBuyNum = 0
        positionSellNum = 0
        positionDetailList.forEach {
            if (contractCode == it.run { exchangeNo + instrumentNo + contractNo }) {
                // openLot is parsed as a BigDecimal and then cut to an Int, so "2.5" counts as 2.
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
        // Every socket message arrives as a JSON string and is parsed again for each event type it
        // might match.
        val obj = event.msg as String
        val wsBean = GsonUtil.gson.fromJson(obj, WebsocketBean::class.java)
        val bean: StockBean.Data
        when (wsBean?.event) {
            WebSocketEvent.POSITION.event -> {
                val positionOrderBean =
                    GsonUtil.gson.fromJson(obj, WsPositionEventBean::class.java).data
                // Positions arrive as a stream of single items. The first item of a new batch
                // clears the old list, so the list only ever holds one snapshot.
                if (!isFirstPosition) {
                    positionDetailList.clear()
                    isFirstPosition = true
                }
                // A message with null data marks the end of the batch. The counts are recomputed
                // only then, and the flag is reset so the next batch starts with a clear.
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
                val wsOrdersEventBean =
                    GsonUtil.gson.fromJson(obj, WsOrdersEventBean::class.java).data
                // Orders use the same batch protocol as positions. The first item clears the list,
                // and null data ends the batch.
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
                    // order_state is a numeric character code that becomes a one-character string
                    // to match OrderStatus types, for example 49 becomes "1".
                    orderBean.orderStatus = wsOrdersEventBean.order_state.toInt().toChar().toString()
                    orderBean.orderLot = wsOrdersEventBean.volume
                    orderBean.executeLot = wsOrdersEventBean.order_match_qty
                    orderBean.orderTime = wsOrdersEventBean.insert_time
                    // Only orders still working (submitted, accepted or queued) are kept. Filled
                    // or cancelled ones are dropped.
                    if (orderBean.orderStatus == OrderStatus.SUBMIT.type ||
                        orderBean.orderStatus == OrderStatus.ACCEPT.type ||
                        orderBean.orderStatus == OrderStatus.QUEUED.type
                    ) {
                        orderDetailList.add(orderBean)
                    }
                } else {
                    isFirstOrder = false
                }
            }
        }

        when (event.msgId) {
            WebSocketEvent.OPEN.event -> {
                // The feed is re-subscribed after the socket reopens, but only while this screen
                // is showing.
                if (isActivityShow()) {
                    subscribe()
                }
            }
            WebSocketEvent.QUOTE.event -> {
                val wsStockBean = GsonUtil.gson.fromJson(obj, StockBean::class.java)
                if (!wsStockBean.data.isNullOrEmpty()) {
                    bean = wsStockBean.data!![0]
                    // The quote symbol is instrument, then exchange, then an underscore and the
                    // contract number. Quotes for other contracts are ignored.
                    val quoteKey = "${contractInfoBean.instrumentNo}${contractInfoBean.exchangeNo}_${contractInfoBean.contractNo}"
                    if (wsStockBean.symbol == quoteKey) {
                        lastPrice = bean.last_price
                        contractInfoBean.preClosingPrice = bean.pre_close_price
                        val tradePrice = BigDecimal(bean.last_price)
                        val preClosePrice = BigDecimal(bean.pre_close_price)
                        val hundred = BigDecimal(100)
                        val changeValue = tradePrice.subtract(preClosePrice).toString()
                        // The ratio is rounded to 5 decimals and then scaled to a percentage. For
                        // example, last 105 and previous close 100 give 0.05000 × 100 = 5.00000.
                        val changePercentage =
                            tradePrice.subtract(preClosePrice).divide(preClosePrice, 5, RoundingMode.HALF_UP).multiply(hundred).toString()
                        initPriceInfo(bean.last_price, changeValue, changePercentage)
                        getBindView().includePrice.tvTotalQty.text = bean.volume
                        getBindView().includePrice.tvPositionQty.text = bean.open_interest
                        // The position recount runs on the IO dispatcher. The collector runs in
                        // lifecycleScope, so the view update happens on the main thread.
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
                    }
                }
            }
            WebSocketEvent.BOOK.event -> {
                val bookEventBean = GsonUtil.gson.fromJson(obj, WsBookEventBean::class.java)
                // Only book updates for the subscribed symbol are applied, and only the first
                // (best) level is read.
                if (bookEventBean.data != null && bookEventBean.symbol == contractSubId) {
                    val bookBean = bookEventBean.data!![0]
                    bidPrice = bookBean.bid1_price
                    askPrice = bookBean.ask1_price
                    val preClose = contractInfoBean.preClosingPrice
                    if (preClose.isNotEmpty()) {
                        setTxColorByPrice(bidPrice, getBindView().includePrice.tvBuyPrice)
                        getBindView().includePrice.tvBuyPrice.text = bidPrice.formatPrice()
                        getBindView().includePrice.tvBuyNum.text = bookBean.bid1_volume
                    }
                    if (preClose.isNotEmpty()) {
                        setTxColorByPrice(askPrice, getBindView().includePrice.tvSellPrice)
                        getBindView().includePrice.tvSellPrice.text = askPrice.formatPrice()
                        getBindView().includePrice.tvSellNum.text = bookBean.ask1_volume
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
        // Only single-bar chart pushes are applied here. Batches are skipped.
        if (klineBean.data.size != 1) {
            return
        }
        val subscribeType = klineBean.channel
        if (klineBean.symbol != contractSubId) {
            return
        }
        // The channel must contain the current chart type's subscribe type, so bars for other
        // periods do not overwrite this chart.
        if (subscribeType.contains(chartType.subscribeType)) {
            updateKlineChart(klineBean.data[0])
        }
    }

    private fun updateKlineChart(chart: Data) {
        val oldKEntityList = chartConfig.kEntities
        val size = oldKEntityList.size
        // Nothing is done until the initial chart data has loaded.
        if (size == 0) {
            return
        }
        // The list ends with kLineEmptyNum empty placeholder bars, so the newest real bar sits
        // that many places before the end.
        val lastKEntity = oldKEntityList[oldKEntityList.size - 1 - kLineEmptyNum]
        // A bar with the same time is the still-forming bar and is updated in place. A bar with an
        // earlier time is ignored.
        if (chart.time == lastKEntity.time) {
            lastKEntity.highPrice = chart.high.toFloat()
            lastKEntity.lowPrice = chart.low.toFloat()
            lastKEntity.openPrice = chart.open.toFloat()
            lastKEntity.closePrice = chart.close.toFloat()
            lastKEntity.volume = chart.volume
            lastKEntity.time = chart.time

            getBindView().chart.notifyChanged()
        } else if (chart.time > lastKEntity.time) {
            val curK = KEntity(
                chart.high.toFloat(),
                chart.low.toFloat(),
                chart.open.toFloat(),
                chart.close.toFloat(),
                chart.volume,
                chart.time
            )
            // When the chart is scrolled to the right end, the list is rebuilt. Placeholders (flag
            // == 1) are removed, the list is trimmed to kLineNumLimit, the new bar is appended,
            // and the placeholders are added back at the end.
            if (isChartRightEnd) {
                // 创建新的数据集合并添加新数据
                var kEntityList: List<IKEntity> = oldKEntityList.filterNot { it.flag == 1 }
                if (kEntityList.size > viewModel.kLineNumLimit) {
                    kEntityList = kEntityList.subList(kEntityList.size - viewModel.kLineNumLimit - 1, kEntityList.size - 1)
                }
                val newKEntityList = kEntityList.toCollection(ArrayList())
                addWithLimit(newKEntityList, curK, max = viewModel.kLineNumLimit)
                for (index in 0 until kLineEmptyNum) {
                    newKEntityList.add(KEntity.obtainEmptyKEntity())
                }
                // 更新 K 线图
                chartConfig.setKEntities(newKEntityList)
            } else {
                // 仅添加最新数据
                chartConfig.insertKEntities(oldKEntityList.size - kLineEmptyNum, arrayListOf(curK))
            }
            getBindView().chart.notifyChanged()
        }
    }
}
