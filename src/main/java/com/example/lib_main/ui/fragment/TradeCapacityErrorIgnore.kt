package com.example.lib_main.ui.fragment

/**
 * name: TradeCapacityErrorIgnore
 */
private fun ignoreTradeCapacityError(e: Throwable) = Unit
