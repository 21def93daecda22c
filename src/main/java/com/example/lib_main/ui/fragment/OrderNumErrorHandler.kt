package com.example.lib_main.ui.fragment

import kotlinx.coroutines.flow.FlowCollector

/**
 * Swallows the throwable and emits nothing, so the labels keep their previous text.
 */
suspend fun FlowCollector<OrderNums>.onOrderNumsError(e: Throwable) {
    // Failures while computing the order numbers are ignored.
}
