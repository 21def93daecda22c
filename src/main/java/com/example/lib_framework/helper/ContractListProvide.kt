/*
 * Holds one shared, replaceable concurrent map of contract lists keyed by integer, which
 * ContractDataProvide reads from.
 */
package com.example.lib_framework.helper

import com.example.lib_framework.module.ContractInfoBean
import java.util.concurrent.ConcurrentHashMap

object ContractListProvide {
    @JvmField
    var list: ConcurrentHashMap<Int, MutableList<ContractInfoBean>> = ConcurrentHashMap()

    fun getList() = list
}
