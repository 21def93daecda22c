/*
 * A Boolean-to-Unit function object whose invoke performs no work.
 */
package com.example.lib_main.ui.fragment

internal object OnEventEighthNoOp : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {

    }
}
