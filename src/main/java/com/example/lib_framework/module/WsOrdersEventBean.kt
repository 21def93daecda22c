/*
 * Models an order event with an event string, an int id and a nullable Data payload.
 */
package com.example.lib_framework.module

data class WsOrdersEventBean(
    val `data`: Data?,
    val event: String,
    val id: Int
) {
    /**
     * Prices and quantities are strings here, while state, flag and type are integers.
     */
    data class Data(
        val commodity_type: Int,
        val commodity_no: String,
        val contract_no: String,
        val exchange_no: String,
        val insert_time: String,
        val order_sys_id: String,
        val order_match_qty: String,
        val order_state: Int,
        val flag: Int,
        val price: String,
        val type: Int,
        val volume: String,
    )
}
