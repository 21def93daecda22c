/*
 * Holds an order's JSON body and, when invoked as a function from a coroutine, sends it through
 * ApiManager.api.createOrder.
 */
package com.example.lib_main.view_model

import com.alibaba.fastjson.JSONObject
import com.example.lib_framework.module.BaseResponse
import com.example.lib_framework.module.OrderBean
import com.example.lib_net.manager.ApiManager

class CreateOrderRequest(private val jsonObject: JSONObject) {
    suspend operator fun invoke(): BaseResponse<OrderBean> {
        return ApiManager.api.createOrder(jsonObject)
    }
}
