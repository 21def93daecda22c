/*
 * Instrument with its contracts; every parameter has a default, so a no-arg constructor exists
 * too, and sel mirrors isSel.
 */
package com.example.lib_framework.module

//品种; id 为负数时是交易所的 "全部"
class InstrumentInfoBean(
    var id: Int = 0,
    var code: String = "",
    var exchangeNo: String = "",
    var contractSize: String = "",
    var tickSize: String = "",
    var tradeCurrency: String = "",
    var cn: String = "",
    var en: String = "",
    var tw: String = "",
    var isSel: Boolean = false,
    var contractInfoBean: MutableList<ContractInfoBean> = mutableListOf()
) {
    var sel: Boolean
        get() = isSel
        /**
         * Renamed because isSel's own setter already compiles to setSel.
         */
        @JvmName("setSelAlias") set(value) {
            isSel = value
        }
}
