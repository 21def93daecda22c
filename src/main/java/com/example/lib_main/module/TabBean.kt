/*
 * Holds a tab title and a selection flag, which sel reads and writes.
 */
package com.example.lib_main.module

data class TabBean(
    var title: String, var isSel: Boolean
) {

    var sel: Boolean
        get() = isSel
        /**
         * Renamed because isSel already produces a setSel setter on the JVM, which would clash
         * with this one.
         */
        @JvmName("setSelAlias") set(value) {
            isSel = value
        }
}
