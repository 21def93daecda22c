/*
 * Wraps one commodity's margin settings: a calculation-mode code plus initialMargin and
 * sellInitialMargin as Double.
 */
package com.example.lib_framework.module

//ws 保证金
class WsMarginEventBean(val data: Data?) {

    class Data(
        val exchangeNo: String,
        val commodityNo: String,
        val currencyNo: String,
        val calculateMode: Int,
        val initialMargin: Double,
        val sellInitialMargin: Double
    )
}
