/*
 * Drives a three-level picker of exchange, instrument and contract for managing optional
 * contracts. Each step reads lists from the provider objects, sets the sel flag on the chosen
 * entry, records its id in exchangeId or instrumentId, and publishes the lists through LiveData.
 * Contracts whose code appears in the optional list are then marked collected. initData must run
 * first, because changeInstrument and changeContract rely on the exchangeId and contractList it
 * sets. changeContract adds or removes a contract through ContractManager.
 */
package com.example.lib_main.view_model

import androidx.lifecycle.MutableLiveData

import com.example.lib_framework.helper.ContractDataProvide
import com.example.lib_framework.helper.ContractListProvide
import com.example.lib_framework.helper.InstrumentListProvide
import com.example.lib_framework.manager.ContractManager
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.module.ExchangeBean
import com.example.lib_framework.module.InstrumentInfoBean
import com.example.lib_net.viewmoudel.BaseViewModel

class ViewModelOptionalContractManagement : BaseViewModel() {
    val exchangeLiveData = MutableLiveData<List<ExchangeBean>>()
    val instrumentLiveData = MutableLiveData<List<InstrumentInfoBean>>()
    val contractLiveData = MutableLiveData<List<ContractInfoBean>>()
    private var exchangeId = 0
    private var instrumentId = 0
    /**
     * Fetched once on first access, then reused by every marking pass in this view model.
     */
    private val optionalContractList by lazy { ContractManager.getOptionalContractList() }
    private var contractList: List<ContractInfoBean> = mutableListOf()
    fun initData() {
        // Always starts from the first exchange and its first instrument. An empty list throws,
        // and so does a missing map entry through !!. exchangeLiveData is not set here.
        exchangeId = ContractDataProvide.getExchangeData()[0].id
        val instrumentList = InstrumentListProvide.getList()[exchangeId]!!
        instrumentLiveData.value = instrumentList
        instrumentId = instrumentList[0].id
        contractList = ContractListProvide.getList()[instrumentId]!!
        // Sets collected on each shown contract whose code is in the optional list. The flag is only
        // ever set to true here, never cleared.
        optionalContractList.forEach { contract ->
            contractList.forEach { c ->
                if (contract.code == c.code) {
                    c.collected = true
                }
            }
        }
        contractLiveData.value = contractList
    }

    fun changeExchange(position: Int) {
        val list = ContractDataProvide.getExchangeData()
        list.forEachIndexed { index, exchangeBean ->
            exchangeBean.sel = index == position
        }
        exchangeLiveData.value = list
        // position must be a valid index into the exchange list.
        exchangeId = list[position].id
        instrumentLiveData.value = InstrumentListProvide.getList()[exchangeId]!!
        // instrumentId becomes the last instrument flagged sel. If none is flagged, it keeps the
        // value set for the previously chosen exchange.
        InstrumentListProvide.getList()[exchangeId]?.forEach {
            if (it.sel) {
                instrumentId = it.id
            }
        }
        contractList = ContractListProvide.getList()[instrumentId]!!
        optionalContractList.forEach { contract ->
            contractList.forEach { c ->
                if (contract.code == c.code) {
                    c.collected = true
                }
            }
        }
        contractLiveData.value = contractList
    }

    fun changeInstrument(position: Int) {
        val list = InstrumentListProvide.getList()[exchangeId]!!
        // Every entry's sel is rewritten, so only the one at position stays selected. An
        // out-of-range position deselects all and leaves instrumentId unchanged.
        list.forEachIndexed { index, exchangeBean ->
            if (index == position) {
                instrumentId = exchangeBean.id
            }
            exchangeBean.sel = index == position
        }
        instrumentLiveData.value = list
        contractList = ContractListProvide.getList()[instrumentId]!!
        optionalContractList.forEach { contract ->
            contractList.forEach { c ->
                if (contract.code == c.code) {
                    c.collected = true
                }
            }
        }
        contractLiveData.value = contractList
    }

    /**
     * Toggles membership by the contract's current collected flag and returns the same list
     * without posting it to contractLiveData. A position outside the list does nothing.
     */
    suspend fun changeContract(position: Int): List<ContractInfoBean> {
        contractList.forEachIndexed { index, exchangeBean ->
            if (index == position) {
                if (exchangeBean.collected) {
                    ContractManager.removeOptionalContract(exchangeBean)
                } else {
                    ContractManager.addOptionalContract(exchangeBean)
                }
            }
        }
        return contractList
    }
}
