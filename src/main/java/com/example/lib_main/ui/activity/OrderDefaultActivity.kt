package com.example.lib_main.ui.activity

import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.databinding.library.baseAdapters.BR
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.base.BaseMvvmActivity
import com.example.lib_framework.helper.ContractDataProvide
import com.example.lib_framework.helper.ContractListProvide
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_main.R
import com.example.lib_main.module.OrderDefaultRow
import com.example.lib_net.viewmoudel.BaseViewModel
import com.google.gson.reflect.TypeToken

/**
 * Per-contract order defaults: one row per contract, edited in place; 保存 copies the edits onto the
 * live contracts (every list in ContractListProvide holding that id) and writes the whole contract
 * list to mkv "contractList", which MainActivity merges back on the next start.
 */
abstract class OrderDefaultActivity<VB : ViewDataBinding>(
    private val layoutRes: Int,
    private val rowAdapter: BaseQuickAdapter<OrderDefaultRow, *>,
    private val apply: (OrderDefaultRow, ContractInfoBean) -> Unit
) : BaseMvvmActivity<VB, BaseViewModel>() {

    override fun getLayoutRes(): Int = layoutRes

    override fun bindVariableId(): Int = BR.viewModel

    override fun initViewModelClass() = BaseViewModel::class.java

    override fun initView() {
        super.initView()
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_save).setOnClickListener { save() }
        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = rowAdapter
    }

    override fun initData() {
        super.initData()
        // Each row copies its contract's defaults, so edits stay on the rows until save. Rows are
        // sorted by name.
        rowAdapter.setList(contracts().sortedBy { it.name }.map { OrderDefaultRow(it) })
    }

    private fun save() {
        // Rows are keyed by contract id, so with a duplicate id the last row wins.
        val rows = rowAdapter.data.associateBy { it.contract.id }
        rowAdapter.data.forEach { apply(it, it.contract) }
        // Lists in ContractListProvide are matched by id, so each contract with that id gets the
        // edits, not just the row's own object.
        ContractListProvide.getList().values.forEach { list ->
            list.forEach { contract -> rows[contract.id]?.let { apply(it, contract) } }
        }
        // Before the catalogue loads, the row contracts are written instead, so saving does not
        // replace "contractList" with an empty list.
        val all = ContractDataProvide.contractTotalList.ifEmpty { rowAdapter.data.map { it.contract } }
        SpUtils.mkv.encode("contractList", SpUtils.gson.toJson(all))
        finish()
    }

    /** The live contracts, or, before the catalogue has loaded, the saved list. */
    private fun contracts(): List<ContractInfoBean> = ContractDataProvide.contractTotalList.ifEmpty {
        // A missing key gives an empty list and no rows.
        SpUtils.mkv.decodeString("contractList")?.let {
            SpUtils.gson.fromJson<List<ContractInfoBean>>(it, object : TypeToken<List<ContractInfoBean>>() {}.type)
        }.orEmpty()
    }
}
