/*
 * A Boolean callback that ignores its argument and does nothing.
 */
package com.example.lib_main.ui.fragment

/**
 * name: NoOpBooleanConsumer
 */
private object NoOpBooleanConsumer : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) = Unit
}
