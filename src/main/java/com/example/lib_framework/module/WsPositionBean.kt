/*
 * Wraps a list of conditional orders that carry take-profit and stop-loss prices; both data and
 * its orders list are nullable, so readers must check each level.
 */
package com.example.lib_framework.module

import java.io.Serializable

//ws 持仓的条件单格式: 带止盈止损的订单
class WsPositionBean(val data: Data?) {

    class Data(val orders: List<Order>?) {

        /**
         * Every property is a var with a default, so an empty Order can be built and filled later;
         * price fields stay nullable strings, and Serializable allows Java serialization of
         * instances.
         */
        data class Order(
            var id: String = "",
            var contractId: String = "",
            var contractCode: String = "",
            var side: Int = 0,
            var orderLot: Int = 0,
            var expireType: Int = 0,
            var tradeType: Int = 0,
            var orderType: Int = 0,
            var triggerType: Int = 0,
            var triggerPrice: String? = null,
            var tpPrice: String? = null,
            var slPrice: String? = null,
            var closeTpPx: String? = null,
            var closeSlPx: String? = null,
            var orderStatus: String = "",
            var orderTime: String = "",
            var commodity_no: String = "",
            var exchange_no: String = "",
            var contract_no: String = ""
        ) : Serializable
    }
}
