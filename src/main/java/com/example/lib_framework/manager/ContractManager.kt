package com.example.lib_framework.manager

import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.module.ContractInfoBean

/**
 * 自选合约, 以 JSON 存于本地; 合约以 id 区分
 */
object ContractManager {

    private const val KEY_OPTIONAL = "optionalContractList"

    @JvmField
    val optionalContractList: MutableList<ContractInfoBean> = SpUtils.getList<ContractInfoBean>(KEY_OPTIONAL)

    fun getOptionalContractList() = optionalContractList

    fun contractCollected(bean: ContractInfoBean): Boolean = optionalContractList.any { it.id == bean.id }

    fun addOptionalContract(bean: ContractInfoBean) {
        bean.collected = true
        if (!contractCollected(bean)) optionalContractList.add(bean)
        save()
    }

    fun removeOptionalContract(bean: ContractInfoBean) {
        bean.collected = false
        optionalContractList.removeAll { it.id == bean.id }
        save()
    }

    private fun save() = SpUtils.put(KEY_OPTIONAL, SpUtils.gson.toJson(optionalContractList))
}
