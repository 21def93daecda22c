/*
 * Maps the two quote sides to integer codes: ASK to 1 and BID to -1.
 */
package com.example.lib_framework.helper

enum class BidAsk(val type: Int) {
    ASK(1),BID(-1);
}
