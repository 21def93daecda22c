/*
 * Pairs a title with a selection flag that starts false. Both fields take part in equality.
 */
package com.example.lib_main.module

data class TitleSelBean(
    val title: String, var isSel: Boolean = false
)
