/*
 * Sends quote and order-book subscribe or unsubscribe messages over the socket, and calls the
 * create and modify order endpoints for the take-profit / stop-loss screens. All four subscription
 * methods funnel into send, which rewrites contract names and writes one JSON message through
 * HttpManager. Order calls go through launchFlow with an error callback that shows the failure
 * message as a toast; the returned order is ignored.
 */
package com.example.lib_main.view_model

import com.alibaba.fastjson.JSONObject
import com.example.lib_framework.helper.ContractListProvide
import com.example.lib_framework.module.OrderBean
import com.example.lib_framework.toast.ToastTool
import com.example.lib_net.callback.IApiErrorCallback
import com.example.lib_net.manager.ApiManager
import com.example.lib_net.manager.HttpManager
import com.example.lib_net.manager.WebSocketEvent
import com.example.lib_net.viewmoudel.BaseViewModel

/**
 * Orders with take-profit and stop-loss (open and edit screens): quote and book subscriptions and
 * the order endpoints.
 */
class ViewModelProfitLoss : BaseViewModel() {

    fun subscribeQuote(symbol: List<String>, contractId: List<String>) {
        send(WebSocketEvent.QUOTE.event, WebSocketEvent.SUBSCRIBE.event, symbol, contractId)
    }

    fun unSubscribeQuote(symbol: List<String>, contractId: List<String>) {
        send(WebSocketEvent.QUOTE.event, WebSocketEvent.UNSUBSCRIBE.event, symbol, contractId)
    }

    fun subscribeDepth(symbol: String, contractNo: String) {
        send(WebSocketEvent.BOOK.event, WebSocketEvent.SUBSCRIBE.event, listOf(symbol), listOf(contractNo))
    }

    fun unSubscribeDepth(symbol: String, contractNo: String) {
        send(WebSocketEvent.BOOK.event, WebSocketEvent.UNSUBSCRIBE.event, listOf(symbol), listOf(contractNo))
    }

    fun createOrder(params: JSONObject, showLoading: (Boolean) -> Unit) {
        launchFlow(errorCallback(), { ApiManager.api.createOrder(params) }, showLoading) { _: OrderBean? -> }
    }

    fun modifyOrder(orderId: String, params: JSONObject, showLoading: (Boolean) -> Unit) {
        // Writes the id into the caller's own params object, so the caller's JSON is changed too.
        params["order_sys_id"] = orderId
        launchFlow(errorCallback(), { ApiManager.api.modifyOrder(params) }, showLoading) { _: OrderBean? -> }
    }

    private fun errorCallback() = object : IApiErrorCallback {
        override fun onError(code: Int?, error: String?) {
            // The interface default does nothing, so the visible effect is the toast with the
            // server or exception message.
            super.onError(code, error)
            ToastTool.showTips(error)
        }
    }

    /**
     * The screens name a contract by its name (commodity + contract number); the channels by
     * commodity + exchange, so the name is looked up in the catalogue.
     */
    private fun send(channel: String, event: String, symbol: List<String>, contractId: List<String>) {
        val jsonObject = JSONObject().also {
            // Each name is matched against every catalogue list and the first match wins; a bean
            // with instrumentNo "A" and exchangeNo "B" yields "AB", and an unmatched name is sent
            // unchanged.
            it["symbol"] = symbol.map { name ->
                ContractListProvide.getList().values.flatten().find { bean -> bean.name == name }
                    ?.let { bean -> "${bean.instrumentNo}${bean.exchangeNo}" } ?: name
            }
            it["time"] = contractId
            it["channel"] = channel
            it["event"] = event
        }
        HttpManager.send(jsonObject.toJSONString())
    }
}
