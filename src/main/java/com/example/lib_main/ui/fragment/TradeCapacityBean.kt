/*
 * Snapshots the buy and sell counts held in the given refs.
 */
package com.example.lib_main.ui.fragment

import kotlin.jvm.internal.Ref

/**
 * name: TradeCapacityBean
 */
class TradeCapacityBean(
    paramBuyNum: Ref.IntRef,
    paramSellNum: Ref.IntRef
) {
    /**
     * Negative counts clamp to zero: -2 becomes 0.
     */
    val buyNum: Int = paramBuyNum.element.coerceAtLeast(0)
    val sellNum: Int = paramSellNum.element.coerceAtLeast(0)
}
