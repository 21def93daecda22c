/*
 * Holds buy and sell lot counts read from int refs, raised to zero if negative.
 */
package com.example.lib_main.ui.fragment

import kotlin.jvm.internal.Ref

class OnEventNumBean internal constructor(buyNum: Ref.IntRef, sellNum: Ref.IntRef){

    val buyNum = buyNum.element.coerceAtLeast(0)
    val sellNum = sellNum.element.coerceAtLeast(0)

}
