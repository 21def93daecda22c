/*
 * Pairs each exchange with a numeric id and a title; MAIN uses id 8 rather than 0.
 */
package com.example.lib_framework.helper

enum class Exchange(val id: Int,val title: String) {
    MAIN(8,"Main"),
    HKEX(1,"HKEX"),
    SGX(2,"SGX"),
    CME(3,"CME"),
    COMEX(4,"COMEX"),
    NYMEX(5,"NYMEX"),
    CBOT(6,"CBOT"),
    EUREX(7,"EUREX");
}
