/*
 * Carries a read-only list of PriceType values and an Int type as a BaseArg.
 */
package com.example.lib_main.module

import com.example.lib_framework.base.BaseArg
import com.example.lib_framework.helper.PriceType

data class SelPriceArg(
    val list: List<PriceType>, val type: Int
) : BaseArg()
