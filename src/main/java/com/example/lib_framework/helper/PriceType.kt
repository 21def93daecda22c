/*
 * Numbers the nine price choices from 0 to 8, so each type equals its constant's ordinal.
 */
package com.example.lib_framework.helper

enum class PriceType(val type:Int) {
    LIMIT_PRICE(0),
    OPPONENT_PRICE(1),
    BUY_ONE_PRICE(2),
    SELL_ONE_PRICE(3),
    SUR_PRICE(4),
    MARKET_PRICE(5),
    NEWEST_PRICE(6),
    SPEEDINESS_PRICE(7),
    TRIGGER_PRICE(8)
}
