/*
 * Holds one trade execution record. Every property has a default, so an instance can be built with
 * no arguments. Prices, amounts, lots, commission and pl are kept as strings, not numbers.
 */
package com.example.lib_framework.module

/**
 * Properties declared var, such as commission, pl and side, can be reassigned; val ones change
 * only through copy.
 */
data class TradeExecutionBean(
	val accountId : String = "",
	val agentId : Int = 0,
	var commodity_type: Int = 0,
	val baseCommission: String = "",
	val clientAccountId: String = "",
	var commission: String = "",
	var contractCode: String = "",
	val contractId : Int = 0,
	var tickSize: String = "",
	val currencyId : Int = 0,
	val executeAmount: String = "",
	val executeDate: String = "",
	var executeLot: String = "",
	var pl: String = "",
	var executePrice: String = "",
	var contractNum: Int = 0,
	var executeTime: String = "",
	val executeType : Int = 0,
	val id: String = "",
	val instrumentId : Int = 0,
	val itId : Int = 0,
	val orderId: String = "",
	val orderType : Int = 0,
	val placeType : Int = 0,
	var side : Int = 0,
	val version : Int = 0
)
