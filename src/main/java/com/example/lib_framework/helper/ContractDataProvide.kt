/*
 * Builds two new lists on every read. The first is a fixed exchange list taken from the Exchange
 * enum, with only MAIN preselected. The second flattens every contract that
 * ContractListProvide.list holds under a positive key. Neither getter caches its result, so each
 * call allocates new lists and reflects the shared map's contents at that moment.
 */
package com.example.lib_framework.helper

import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.module.ExchangeBean

object ContractDataProvide {
    val exchangeData: MutableList<ExchangeBean>
        @JvmName("exchangeDataList") get() {
            // The order of the adds sets the list order: MAIN comes first even though its id is 8,
            // followed by ids 1 to 7.
            val exchangeBeanList = mutableListOf<ExchangeBean>()
            // Main exchange is selected by default
            exchangeBeanList.add(ExchangeBean(Exchange.MAIN.id, Exchange.MAIN.title, isSelected = true))
            exchangeBeanList.add(ExchangeBean(Exchange.HKEX.id, Exchange.HKEX.title, isSelected = false))
            exchangeBeanList.add(ExchangeBean(Exchange.SGX.id, Exchange.SGX.title, isSelected = false))
            exchangeBeanList.add(ExchangeBean(Exchange.CME.id, Exchange.CME.title, isSelected = false))
            exchangeBeanList.add(ExchangeBean(Exchange.COMEX.id, Exchange.COMEX.title, isSelected = false))
            exchangeBeanList.add(ExchangeBean(Exchange.NYMEX.id, Exchange.NYMEX.title, isSelected = false))
            exchangeBeanList.add(ExchangeBean(Exchange.CBOT.id, Exchange.CBOT.title, isSelected = false))
            exchangeBeanList.add(ExchangeBean(Exchange.EUREX.id, Exchange.EUREX.title, isSelected = false))
            return exchangeBeanList
        }

    val contractTotalList:List<ContractInfoBean>
        @JvmName("contractTotalListValue") get() {
            val list = ContractListProvide.list
            val contractInfoBeans = mutableListOf<ContractInfoBean>()
            list.forEach { map ->
                if (map.key > 0){
                    map.value?.forEach {
                        contractInfoBeans.add(it)
                    }
                }
            }
            return contractInfoBeans
        }

    fun getExchangeData() = exchangeData

    /**
     * This makes a second copy, so a caller's edits to the list never change the map's lists,
     * though the contract beans themselves are shared.
     */
    fun getContractTotalList() = contractTotalList.toMutableList()
}
