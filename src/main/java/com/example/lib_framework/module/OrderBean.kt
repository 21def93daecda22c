/*
 * Holds one order's data as plain fields. Prices, lots, tick size and times are strings, while
 * most ids and type codes are ints.
 */
package com.example.lib_framework.module

/**
 * Every parameter has a default, so an instance can be built with no arguments. As a data class,
 * its equals, hashCode and copy use all listed fields. That includes the var fields, which can
 * change after construction and so alter equality.
 */
data class OrderBean(
    val accountId: String = "",
    val msg: String = "",
    val agentId: Int = 0,
    val cancelLot: Int = 0,
    var tickSize: String = "0",
    var orderDefaultSup: String = "20",
    val clientAccountId: String = "",
    var contractCode: String = "",
    var instrumentNo: String = "",
    var contractNo: String = "",
    var exchangeNo: String = "",
    val contractId: Int = 0,
    var commodity_type: Int = 0,
    val currencyId: Int = 0,
    var executeLot: String = "",
    val executePrice: String = "",
    val expireType: Int = 0,
    val fillStatus: Int = 0,
    var id: String = "",
    val instrumentId: Int = 0,//品种id
    val itId: Int = 0,
    val lpExecuteQty: Int = 0,
    val modifyType: Int = 0,
    val orderDate: String = "",
    var orderPrice: String = "",
    var orderLot: String = "",
    val tpPrice: String = "",
    val slPrice: String = "",
    var orderStatus: String = "",
    var orderTime: String = "",
    val orderType: Int = 0,
    val placeType: Int = 0,
    val positionDetailId: String = "",
    var side: Int = 0,
    var flag: Int = 0,
    val tradeType: Int = 0,
    val version: Int = 0
)
