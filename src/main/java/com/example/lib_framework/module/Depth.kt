/*
 * Either side's list may be null; each level holds only a price string.
 */
package com.example.lib_framework.module

//盘口档位, 第 0 档为最优价
class Depth(val asks: List<Ask>?, val bids: List<Bid>?) {

    class Ask(val price: String = "")

    class Bid(val price: String = "")
}
