/*
 * Holds one trading position as a record whose fields all have defaults, so it can be built with
 * only some values. Prices, lots and spread are kept as strings, with price-like ones defaulting
 * to "0", and Serializable lets it travel through Java serialization.
 */
package com.example.lib_framework.module

import java.io.Serializable

/**
 * Var fields such as lastPrice, margin and isSel can be updated in place, while val fields like id
 * stay fixed; data-class equality compares every constructor field, including isSel.
 */
data class PositionDetail(
    val accountId: String = "",
    val agentId: Int = 0,
    var closedLot: String = "",
    var contractCode: String = "",
    var contractNo: String = "",
    var contractSize: String = "0",
    var tickSize: String = "0",
    var orderDefaultNum:String="0",
    val contractId: String = "",
    var contractNum: Int = 0,
    val currency: Int = 0,
    var currencyName: String = "",
    val id: String = "0",
    var exchangeNo: String = "",
    val instrumentId: Int = 0,
    var instrumentNo: String = "",
    var instrumentType: Int = 0,
    val itId: Int = 0,
    val openDate: String = "",
    var openLot: String = "",
    var openPrice: String = "0",
    val openTime: String = "",
    val orderId: String = "",
    val pl: String = "",
    var side: Int = 0,
    val status: Int = 0,
    var lastPrice: String = "0",
    var bidPrice: String = "0",
    var askPrice: String = "0",
    var margin: Double = 0.0,
    var floatingProfitAndLoss:String="0",
    var spread:String="0",
    var isSel: Boolean = false) : Serializable
