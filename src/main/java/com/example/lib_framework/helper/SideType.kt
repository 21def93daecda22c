/*
 * Numbers the six side constants from 0 to 5, so each type equals its ordinal.
 */
package com.example.lib_framework.helper

enum class SideType(val type: Int) {
    BUY_MARKET(0),
    SELL_MARKET(1),
    BUY_LIMIT(2),
    SELL_LIMIT(3),
    BUY(4),
    SELL(5)
}
