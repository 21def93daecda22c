package com.example.lib_main.ui.fragment

/**
 * name: TradeCapacityErrorIgnore
 */
internal fun ignoreTradeCapacityError(e: Throwable) = Unit
