/*
 * The outer class is empty; the nested Tick holds trade fields that default to empty strings and
 * zero.
 */
package com.example.lib_framework.module

class TickBean {

    //逐笔成交
    class Tick {
        var lastPrice: String = ""
        var lastQty: String = ""
        var tickTime: String = ""
        var executeType: Int = 0
        var askPrice: String = ""
        var bidPrice: String = ""
    }
}
