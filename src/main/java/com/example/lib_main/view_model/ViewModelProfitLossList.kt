/*
 * Cancels a take-profit / stop-loss order or changes its prices through launchFlow; failures show
 * the message as a toast, and successful results are ignored.
 */
package com.example.lib_main.view_model

import com.alibaba.fastjson.JSONObject
import com.example.lib_framework.module.OrderBean
import com.example.lib_framework.toast.ToastTool
import com.example.lib_net.callback.IApiErrorCallback
import com.example.lib_net.manager.ApiManager
import com.example.lib_net.viewmoudel.BaseViewModel

/**
 * The take-profit / stop-loss list: cancels an order or changes its prices.
 */
class ViewModelProfitLossList : BaseViewModel() {

    fun cancelOrder(orderId: String, showLoading: (Boolean) -> Unit) {
        // Cancel sends a fresh JSON body holding only order_sys_id.
        launchFlow(
            errorCallback(),
            { ApiManager.api.cancelOrder(JSONObject().also { it["order_sys_id"] = orderId }) },
            showLoading
        ) { _: OrderBean? -> }
    }

    fun modifyOrder(orderId: String, params: JSONObject, showLoading: (Boolean) -> Unit) {
        // Adds the id to the caller's own params object before sending it.
        params["order_sys_id"] = orderId
        launchFlow(errorCallback(), { ApiManager.api.modifyOrder(params) }, showLoading) { _: OrderBean? -> }
    }

    private fun errorCallback() = object : IApiErrorCallback {
        override fun onError(code: Int?, error: String?) {
            super.onError(code, error)
            ToastTool.showTips(error)
        }
    }
}
