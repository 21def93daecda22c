package com.example.lib_framework.helper

import com.example.lib_framework.module.InstrumentInfoBean

object InstrumentListProvide {
    /**
     * LinkedHashMap keeps insertion order. The var may be replaced by any MutableMap.
     */
    @JvmField
    var list: MutableMap<Int, MutableList<InstrumentInfoBean>> = LinkedHashMap()

    fun getList() = list
}
