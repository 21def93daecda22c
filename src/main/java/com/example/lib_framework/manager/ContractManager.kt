/*
 * Favourite contracts, kept in memory and rewritten to MMKV as one JSON list on every change.
 */
package com.example.lib_framework.manager

import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.module.ContractInfoBean

/**
 * 自选合约, 以 JSON 存于本地; 合约以 code 区分 (id 每次启动重新编号)
 */
object ContractManager {

    private const val KEY_OPTIONAL = "optionalContractList"

    @JvmField
    val optionalContractList: MutableList<ContractInfoBean> = SpUtils.getList<ContractInfoBean>(KEY_OPTIONAL)

    fun getOptionalContractList() = optionalContractList

    fun contractCollected(bean: ContractInfoBean): Boolean = optionalContractList.any { it.code == bean.code }

    fun addOptionalContract(bean: ContractInfoBean) {
        bean.collected = true
        // A bean whose code is already listed isn't added again, but collected is set and the list
        // is saved either way.
        if (!contractCollected(bean)) optionalContractList.add(bean)
        save()
    }

    fun removeOptionalContract(bean: ContractInfoBean) {
        bean.collected = false
        optionalContractList.removeAll { it.code == bean.code }
        save()
    }

    private fun save() = SpUtils.put(KEY_OPTIONAL, SpUtils.gson.toJson(optionalContractList))
}
