package com.example.lib_main.ui.fragment

import com.example.lib_framework.helper.ContractDataProvide

class ContractListLoader(private val fragment: KLineChartFragment) {

    suspend fun load() {
        fragment.allContractList = ContractDataProvide.getContractTotalList()
        // Scans the whole list, so if several beans share the code, the last match sets the index;
        // with no match the index is left unchanged.
        for ((index, bean) in fragment.allContractList.withIndex()) {
            if (fragment.contractInfoBean.code == bean.code) {
                fragment.currentContractIndex = index
            }
        }
    }
}
