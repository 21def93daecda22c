/*
 * A Boolean lambda, private to this file, that does nothing.
 */
package com.example.lib_main.ui.fragment

private val ObserveBooleanListener = { _: Boolean ->

}
