/*
 * Buy and sell counts; the IntRef constructor clamps negatives, so -3 becomes 0.
 */
package com.example.lib_main.ui.fragment

import kotlin.jvm.internal.Ref
import kotlin.math.max

class OrderCountBean(val buyNum: Int, val sellNum: Int) {
    constructor(buyNum: Ref.IntRef, sellNum: Ref.IntRef) : this(
        max(buyNum.element, 0),
        max(sellNum.element, 0)

    )
}
