/*
 * Codes the four order kinds as non-contiguous integers: 3, 5, 6 and 7.
 */
package com.example.lib_framework.helper

enum class OrderType(val type:Int) {
    LIMIT(3),MARKET(5),TRAIL(6),TP_SL(7)
}
