/*
 * Every field, amounts included, is a String defaulting to "0", so callers must parse amounts
 * themselves.
 */
package com.example.lib_framework.module

//ws 账户资金, 键为 currency_group_no + currency_no
class WsFundEventBean {
    var currency_group_no: String = "0"
    var currency_no: String = "0"
    var equity: String = "0"
    var available: String = "0"
    var balance: String = "0"
    var account_maintenance_margin: String = "0"
    var trade_rate: String = "0"
}
