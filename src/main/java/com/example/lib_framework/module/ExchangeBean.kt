/*
 * Exchange entry that owns its instrument list; isSel and sel both read and write isSelected.
 */
package com.example.lib_framework.module

//交易所
class ExchangeBean(val id: Int, val title: String, var isSelected: Boolean = false) {

    val instrumentInfo: MutableList<InstrumentInfoBean> = mutableListOf()

    var isSel: Boolean
        get() = isSelected
        set(value) {
            isSelected = value
        }

    var sel: Boolean
        get() = isSelected
        /**
         * Renamed because isSel's setter already compiles to setSel.
         */
        @JvmName("setSelAlias") set(value) {
            isSelected = value
        }
}
