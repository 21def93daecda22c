/*
 * Holds the trading screen's state as LiveData and fills it from REST calls and socket frames.
 * Many request methods pass an error callback, a request lambda and the loading hook to launchFlow
 * from BaseViewModel, then return the LiveData they feed; several onLoginFail handlers raise
 * toLoginLiveData. Candle history is paged: setContractInfo or setChartType choose the series,
 * resetState clears the cursor and flags, and each getChartData call fetches the next page until
 * the server sends no next id. The one-time chart joins a chart fetch and a slot fetch through
 * OneTimeChartMerger. The subscribe methods build JSON frames and hand them to HttpManager.send.
 */
package com.example.lib_main.view_model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSONObject
import com.example.lib_framework.helper.ChartType
import com.example.lib_framework.module.BaseBean
import com.example.lib_framework.module.ChartBean
import com.example.lib_framework.module.DailySlotBean
import com.example.lib_framework.module.OrderBean
import com.example.lib_framework.module.OrderTodayBean
import com.example.lib_framework.module.TradeExecutionBean
import com.example.lib_framework.module.WsPositionBean
import com.example.lib_framework.toast.ToastTool
import com.example.lib_net.callback.IApiErrorCallback
import com.example.lib_net.manager.ApiManager
import com.example.lib_net.manager.HttpManager
import com.example.lib_net.manager.WebSocketEvent
import com.example.lib_net.viewmoudel.BaseViewModel
import com.github.yf.stockchart.entities.ChartLoadEntity
import com.github.yf.stockchart.entities.IKEntity
import com.github.yf.stockchart.entities.KEntity
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class ViewModelContract : BaseViewModel() {
    val tradeLiveData = MutableLiveData<TradeExecutionBean>()
    val createOrderLiveData = MutableLiveData<OrderBean>()
    val chartLiveData = MutableLiveData<ChartLoadEntity>()
    val positionLiveData = MutableLiveData<WsPositionBean.Data>()
    val oneTimeLiveData = MutableLiveData<List<IKEntity>>()
    /**
     * Session close time written by OneTimeChartMerger on each merge; it stays 0 until the first
     * merge with a non-empty chart list.
     */
    val oneEndTimeLiveData = MutableLiveData(0L)
    val cancelOrderLiveData = MutableLiveData<OrderBean>()
    val modifyOrderLiveData = MutableLiveData<OrderBean>()
    val orderTodayLiveData = MutableLiveData<OrderTodayBean>()
    val logoutLiveData = MutableLiveData<BaseBean>()
    /**
     * Starts false and is set to true by the onLoginFail handlers that touch it.
     */
    var toLoginLiveData = MutableLiveData<Boolean>(false)
    /**
     * Paging cursor for getChartData: 0 means fetch without a cursor, otherwise it holds the next
     * id returned with the previous page.
     */
    private var id = 0L
    private var contractId = ""
    private var time = ""
    private var chartType = ChartType.M1
    /**
     * Cleared when a page arrives without a next id, so later getChartData calls return at once
     * until resetState.
     */
    private var enableLoadData = true
    /**
     * True until the first page is published; it selects the padding step and the flag given to
     * ChartLoadEntity.
     */
    private var isFirstLoad = true
    /**
     * Page size for getChartData, read when the request lambda runs.
     */
    var kLineNumLimit = 50
    /**
     * Candle limit that OneTimeChartFetcher sends with the one-time chart request.
     */
    internal var oneTimeLimit = 1000
    /**
     * Errors show a toast and login failures raise toLoginLiveData; the success block given to
     * launchFlow is empty, and tradeLiveData is returned as it is.
     */
    fun selFund(showLoading: (Boolean?) -> Unit): LiveData<TradeExecutionBean> {
        launchFlow(
            object : IApiErrorCallback {
                override fun onError(code: Int?, error: String?) {
                    super.onError(code, error)
                    ToastTool.showTips(error)
                }

                override fun onLoginFail(code: Int?, error: String?) {
                    super.onLoginFail(code, error)
                    toLoginLiveData.value = true
                }
            },
            { ApiManager.api.selFund(JSONObject()) },
            showLoading
        ) {
        }
        return tradeLiveData
    }

    fun getTradExecutionData(showLoading: (Boolean?) -> Unit): LiveData<TradeExecutionBean> {
        launchFlow(
            object : IApiErrorCallback {
                override fun onError(code: Int?, error: String?) {
                    super.onError(code, error)
                    ToastTool.showTips(error)
                }

                override fun onLoginFail(code: Int?, error: String?) {
                    super.onLoginFail(code, error)
                    toLoginLiveData.value = true
                }
            },
            { ApiManager.api.getTradeExecution(JSONObject()) },
            showLoading
        ) {
        }
        return tradeLiveData
    }

    /**
     * The order id is sent under order_sys_id; any failure, login failures included, posts null to
     * cancelOrderLiveData.
     */
    fun cancelOrder(orderId: String, showLoading: (Boolean?) -> Unit): LiveData<OrderBean> {
        launchFlow(
            object : IApiErrorCallback {
                override fun onError(code: Int?, error: String?) {
                    super.onError(code, error)
                    cancelOrderLiveData.value = null
                }

                override fun onLoginFail(code: Int?, error: String?) {
                    super.onLoginFail(code, error)
                    cancelOrderLiveData.value = null
                    toLoginLiveData.value = true
                }
            },
            { ApiManager.api.cancelOrder(JSONObject().also { it["order_sys_id"] = orderId }) },
            showLoading
        ) {
        }
        return cancelOrderLiveData
    }

    /**
     * The caller's JSON goes out unchanged; any failure posts null to modifyOrderLiveData.
     */
    fun modifyOrder(jsonObject: JSONObject, showLoading: (Boolean?) -> Unit): LiveData<OrderBean> {
        launchFlow(
            object : IApiErrorCallback {
                override fun onError(code: Int?, error: String?) {
                    super.onError(code, error)
                    modifyOrderLiveData.value = null
                }

                override fun onLoginFail(code: Int?, error: String?) {
                    super.onLoginFail(code, error)
                    modifyOrderLiveData.value = null
                    toLoginLiveData.value = true
                }
            },
            { ApiManager.api.modifyOrder(jsonObject) },
            showLoading
        ) {
        }
        return modifyOrderLiveData
    }

    /**
     * General errors go only to the base callback, with no toast here.
     */
    fun getOrderToday(showLoading: (Boolean?) -> Unit): LiveData<OrderTodayBean> {
        launchFlow(
            object : IApiErrorCallback {
                override fun onError(code: Int?, error: String?) {
                    super.onError(code, error)
                }

                override fun onLoginFail(code: Int?, error: String?) {
                    super.onLoginFail(code, error)
                    toLoginLiveData.value = true
                }
            },
            { ApiManager.api.getOrderToday(JSONObject()) },
            showLoading
        ) {
        }
        return orderTodayLiveData
    }

    fun getTradPositionData(showLoading: (Boolean?) -> Unit): LiveData<WsPositionBean.Data> {
        launchFlow(
            object : IApiErrorCallback {
                override fun onError(code: Int?, error: String?) {
                    super.onError(code, error)
                }

                override fun onLoginFail(code: Int?, error: String?) {
                    super.onLoginFail(code, error)
                    toLoginLiveData.value = true
                }
            },
            { ApiManager.api.getTradePosition(JSONObject()) },
            showLoading
        ) {
        }
        return positionLiveData
    }

    fun getChartData(showLoading: (Boolean?) -> Unit): LiveData<ChartLoadEntity> {
        // After the last page has arrived, the existing LiveData is returned without a request.
        if (!enableLoadData)
            return chartLiveData
        launchFlow(
            object : IApiErrorCallback {
                override fun onError(code: Int?, error: String?) {
                    super.onError(code, error)
                    chartLiveData.value = null
                }

                override fun onLoginFail(code: Int?, error: String?) {
                    super.onLoginFail(code, error)
                    chartLiveData.value = null
                }
            },
            {
                // The page size is read once so both branches send the same limit.
                val tempLimit = kLineNumLimit
                // With a cursor the request carries it as the extra argument; otherwise the page
                // is requested without one.
                if (id != 0L)
                    ApiManager.api.getChart(contractId, time, chartType.type, tempLimit, id)
                else
                    ApiManager.api.getChart(contractId, time, chartType.type, tempLimit)
            },
            showLoading
        ) {
            // A null body or a null charts list ends the handler, leaving the cursor, flags and
            // LiveData unchanged.
            val charts = it?.charts ?: return@launchFlow
            val next = it.next
            // No next id marks the final page: the cursor returns to 0 and further loads stop.
            if (next == null) {
                id = 0
                enableLoadData = false
            } else {
                id = next.toLong()
            }
            val list = ArrayList<IKEntity>()
            // Bars are reversed from the server order and mapped to KEntity, with qty used as the
            // volume.
            charts.reversed().forEach { chart ->
                list.add(
                    KEntity(
                        high = chart.high,
                        low = chart.low,
                        open = chart.open,
                        close = chart.close,
                        volume = chart.qty,
                        time = chart.openTime
                    )
                )
            }
            // Only on the first page, a list of 1 to 19 bars gets 20 empty entries, so 5 bars
            // become 25 entries; an empty list or one of 20 or more stays as it is.
            if (isFirstLoad && list.isNotEmpty() && list.size < 20) {
                for (i in 1..20) {
                    list.add(KEntity.obtainEmptyKEntity())
                }
            }
            // The flag is false for the first page and true for each later one; isFirstLoad flips
            // after this, so padding runs once per reset.
            chartLiveData.value = ChartLoadEntity(!isFirstLoad, list)
            isFirstLoad = false
        }
        return chartLiveData
    }

    /**
     * Each inner flow emits one response, and combineTransform waits until both have emitted
     * before the merger emits one list, which is posted to oneTimeLiveData. The arguments are used
     * directly and leave the paging fields untouched.
     */
    fun getOneTimeChartData(contractId: String, time: String, chartType: Int) {
        viewModelScope.launch {
            val flow1 = flow<ChartBean> {
                OneTimeChartFetcher(
                    contractId = contractId,
                    time = time,
                    chartType = chartType,
                    contract = this@ViewModelContract
                )(this)
            }
            val flow2 = flow<DailySlotBean> {
                OneTimeDailySlotFetcher(contractId, time)(this)
            }
            combineTransform<ChartBean, DailySlotBean, List<IKEntity>>(flow1, flow2) { chartBean, dailySlot ->
                OneTimeChartMerger(this@ViewModelContract)(this, chartBean, dailySlot)
            }.collect {
                oneTimeLiveData.value = it
            }
        }
    }

    /**
     * showTip silences toasts only for general errors; login failures always toast and raise
     * toLoginLiveData. On success the response is posted to createOrderLiveData.
     */
    fun createOrder(jsonObject: JSONObject, showLoading: (Boolean?) -> Unit, showTip: Boolean = true) {
        launchFlow(
            object : IApiErrorCallback {
                override fun onError(code: Int?, error: String?) {
                    super.onError(code, error)
                    if (showTip) ToastTool.showTips(error)
                }

                override fun onLoginFail(code: Int?, error: String?) {
                    super.onLoginFail(code, error)
                    ToastTool.showTips(error)
                    toLoginLiveData.value = true
                }
            },
            {
                ApiManager.api.createOrder(jsonObject)
            },
            showLoading
        ) {
            createOrderLiveData.value = it
        }
    }


    /**
     * This changes which series getChartData requests but keeps the cursor and flags; resetState
     * clears those.
     */
    fun setContractInfo(contractId: String, time: String, chartType: ChartType) {
        this.contractId = contractId
        this.time = time
        this.chartType = chartType
    }

    fun setChartType(chartType: ChartType) {
        this.chartType = chartType
    }

    /**
     * Puts getChartData back to its starting state: no cursor, first-load padding on and loading
     * enabled.
     */
    fun resetState() {
        id = 0L
        isFirstLoad = true
        enableLoadData = true
    }

    /**
     * The frame carries the symbol and contractId lists, the quote channel and the subscribe
     * event, serialized with toJSONString.
     */
    fun subscribeQuote(symbol: List<String>, contractId: List<String>) {
        val jsonObject = JSONObject().also {
            it["symbol"] = symbol
            it["time"] = contractId
            it["channel"] = WebSocketEvent.QUOTE.event
            it["event"] = WebSocketEvent.SUBSCRIBE.event
        }
        HttpManager.send(jsonObject.toJSONString())
    }

    fun subscribeBook(symbol: List<String>, contractId: List<String>) {
        val jsonObject = JSONObject().also {
            it["symbol"] = symbol
            it["time"] = contractId
            it["channel"] = WebSocketEvent.BOOK.event
            it["event"] = WebSocketEvent.SUBSCRIBE.event
        }
        HttpManager.send(jsonObject.toJSONString())
    }

    /**
     * The channel is the chart event name plus a colon and chartType, so each chart type gets its
     * own channel; unSubscribeChart builds the same string.
     */
    fun subscribeChart(symbol: List<String>, contractId: List<String>, chartType: String) {
        val jsonObject = JSONObject().also {
            it["symbol"] = symbol
            it["time"] = contractId
            it["channel"] = WebSocketEvent.CHART.event + ":$chartType"
            it["event"] = WebSocketEvent.SUBSCRIBE.event
        }
        HttpManager.send(jsonObject.toJSONString())
    }

    fun subscribeTick(symbol: List<String>, contractId: List<String>) {
        val jsonObject = JSONObject().also {
            it["symbol"] = symbol
            it["time"] = contractId
            it["channel"] = WebSocketEvent.TICK.event
            it["event"] = WebSocketEvent.SUBSCRIBE.event
        }
        HttpManager.send(jsonObject.toJSONString())
    }

    /**
     * The unsubscribe frames match their subscribe counterparts except for the event value.
     */
    fun unSubscribeQuote(symbol: List<String>, contractId: List<String>) {
        val jsonObject = JSONObject().also {
            it["symbol"] = symbol
            it["time"] = contractId
            it["channel"] = WebSocketEvent.QUOTE.event
            it["event"] = WebSocketEvent.UNSUBSCRIBE.event
        }
        HttpManager.send(jsonObject.toJSONString())
    }

    fun unSubscribeBook(symbol: List<String>, contractId: List<String>) {
        val jsonObject = JSONObject().also {
            it["symbol"] = symbol
            it["time"] = contractId
            it["channel"] = WebSocketEvent.BOOK.event
            it["event"] = WebSocketEvent.UNSUBSCRIBE.event
        }
        HttpManager.send(jsonObject.toJSONString())
    }

    fun unSubscribeTick(symbol: List<String>, contractId: List<String>) {
        val jsonObject = JSONObject().also {
            it["symbol"] = symbol
            it["time"] = contractId
            it["channel"] = WebSocketEvent.TICK.event
            it["event"] = WebSocketEvent.UNSUBSCRIBE.event
        }
        HttpManager.send(jsonObject.toJSONString())
    }

    fun unSubscribeChart(symbol: List<String>, contractId: List<String>, chartType: String) {
        val jsonObject = JSONObject().also {
            it["symbol"] = symbol
            it["time"] = contractId
            it["channel"] = WebSocketEvent.CHART.event + ":$chartType"
            it["event"] = WebSocketEvent.UNSUBSCRIBE.event
        }
        HttpManager.send(jsonObject.toJSONString())
    }

    /**
     * Any failure posts null to logoutLiveData and success posts the response; login failures show
     * a toast but do not raise toLoginLiveData.
     */
    fun logout(showLoading: (Boolean?) -> Unit) {
        launchFlow(
            object : IApiErrorCallback {
                override fun onError(code: Int?, error: String?) {
                    super.onError(code, error)
                    logoutLiveData.value = null
                }

                override fun onLoginFail(code: Int?, error: String?) {
                    super.onLoginFail(code, error)
                    logoutLiveData.value = null
                    ToastTool.showTips(error)
                }
            },
            {
                ApiManager.api.logout(JSONObject())
            },
            showLoading
        ) {
            logoutLiveData.value = it
        }
    }
}
