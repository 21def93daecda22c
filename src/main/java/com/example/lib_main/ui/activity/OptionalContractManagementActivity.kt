/*
 * Three linked lists drive the screen: a horizontal row of exchanges, a four-column grid of
 * instruments and a three-column grid of contracts. Each list is refreshed from its own LiveData
 * in the view model. Exchange and instrument clicks only pass the position to the view model. A
 * contract click suspends on changeContract and puts the returned list straight into the contract
 * grid.
 */
package com.example.lib_main.ui.activity

import androidx.databinding.library.baseAdapters.BR
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.lib_framework.base.BaseMvvmActivity
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.helper.ContractDataProvide
import com.example.lib_main.R
import com.example.lib_main.adapter.ExchangeAdapter
import com.example.lib_main.adapter.ManagementContractAdapter
import com.example.lib_main.adapter.ManagementInstrumentAdapter
import com.example.lib_main.databinding.ActivityOptionalContractManagementBinding
import com.example.lib_main.view_model.ViewModelOptionalContractManagement
import kotlinx.coroutines.launch

/**
 * 自选合约管理: 选交易所, 再选品种, 点击合约加入或移出自选
 */
class OptionalContractManagementActivity(private val layoutRes: Int = R.layout.activity_optional_contract_management) :
    BaseMvvmActivity<ActivityOptionalContractManagementBinding, ViewModelOptionalContractManagement>() {

    /**
     * The exchange adapter starts with ContractDataProvide's exchanges until the view model posts
     * its own list.
     */
    private val exchangeAdapter by lazy { ExchangeAdapter(ContractDataProvide.getExchangeData()) }
    private val instrumentAdapter by lazy { ManagementInstrumentAdapter() }
    private val contractAdapter by lazy { ManagementContractAdapter() }

    override fun getLayoutRes(): Int = layoutRes

    override fun bindVariableId(): Int = BR.viewModel

    override fun initView() {
        super.initView()
        bindingView.ivBack.onClick { finish() }
        bindingView.rvExchange.adapter = exchangeAdapter
        bindingView.rvExchange.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        bindingView.rvInstrument.adapter = instrumentAdapter
        bindingView.rvInstrument.layoutManager = GridLayoutManager(this, 4)
        bindingView.rvContract.adapter = contractAdapter
        bindingView.rvContract.layoutManager = GridLayoutManager(this, 3)

        exchangeAdapter.setOnItemClickListener { _, _, position -> viewModel.changeExchange(position) }
        instrumentAdapter.setOnItemClickListener { _, _, position -> viewModel.changeInstrument(position) }
        // The coroutine is tied to the activity's lifecycle, so it is cancelled if the activity is
        // destroyed before changeContract returns.
        contractAdapter.setOnItemClickListener { _, _, position ->
            lifecycleScope.launch { contractAdapter.setList(viewModel.changeContract(position)) }
        }
        viewModel.exchangeLiveData.observe(this) { exchangeAdapter.setList(it) }
        viewModel.instrumentLiveData.observe(this) { instrumentAdapter.setList(it) }
        viewModel.contractLiveData.observe(this) { contractAdapter.setList(it) }
        // Loads the first data after all click handlers and observers are in place.
        viewModel.initData()
    }
}
