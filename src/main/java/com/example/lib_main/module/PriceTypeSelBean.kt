/*
 * Pairs a PriceType with a selection flag that starts false.
 */
package com.example.lib_main.module

import com.example.lib_framework.helper.PriceType

data class PriceTypeSelBean(
    val priceType: PriceType, var isSel: Boolean = false
)
