package com.example.lib_framework.helper

/**
 * 交易类型  6666 open  8888 close  9999 back
 */
enum class TradeType(val type: Int){
    /**
     * Codes are 6666, 8888 and 9999, far from the small codes used elsewhere.
     */
    OPEN(6666),
    CLOSE(8888),
    BACK(9999)
}
