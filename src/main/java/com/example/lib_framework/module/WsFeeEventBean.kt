/*
 * Wraps one commodity's open/close fee, as a Double, with its currency.
 */
package com.example.lib_framework.module

//ws 手续费
class WsFeeEventBean(val data: Data?) {

    class Data(val commodityNo: String, val openCloseFee: Double, val currencyNo: String)
}
