/*
 * Reads a SelPriceArg from the intent, maps its type to a SpUtils key and shows its price types
 * with the stored one marked. Each click saves the picked type under that key immediately and
 * moves the mark to that row.
 */
package com.example.lib_main.ui.activity

import androidx.databinding.library.baseAdapters.BR
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.base.BaseMvvmActivity
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.helper.PriceType
import com.example.lib_main.R
import com.example.lib_main.adapter.PriceTypeSelAdapter
import com.example.lib_main.databinding.ActivitySelPriceBinding
import com.example.lib_main.module.PriceTypeSelBean
import com.example.lib_main.module.SelPriceArg
import com.example.lib_net.viewmoudel.BaseViewModel

/**
 * 默认价格: 从 SelPriceArg 的列表中点选一种价格类型, 按 arg.type 存为
 * 1 "handBackDefaultPriceType" (反手), 2 "orderDefaultPriceType" (下单), 3 "conditionOrderDefaultPriceType" (条件单);
 * 未存时为市价
 */
class SelPriceActivity : BaseMvvmActivity<ActivitySelPriceBinding, BaseViewModel>() {

    private val priceAdapter by lazy { PriceTypeSelAdapter() }

    override fun getLayoutRes(): Int = R.layout.activity_sel_price

    override fun bindVariableId(): Int = BR.viewModel

    override fun initView() {
        super.initView()
        bindingView.ivBack.onClick { finish() }
        bindingView.rv.layoutManager = LinearLayoutManager(this)
        bindingView.rv.adapter = priceAdapter
    }

    override fun initData() {
        super.initData()
        // Requires a SelPriceArg extra named "arg"; the cast throws if it is absent.
        val arg = intentExtras.getSerializable("arg") as SelPriceArg
        // Any type other than 1 or 2 selects the condition-order key, not only 3.
        val key = when (arg.type) {
            1 -> "handBackDefaultPriceType"
            2 -> "orderDefaultPriceType"
            else -> "conditionOrderDefaultPriceType"
        }
        val current = SpUtils.getInt(key, PriceType.MARKET_PRICE.type)
        // Only the types in arg.list are offered; if the stored type is not among them, no row is
        // marked.
        priceAdapter.setList(arg.list.map { PriceTypeSelBean(it, it.type == current) })
        priceAdapter.setOnItemClickListener { _, _, position ->
            val picked = priceAdapter.data[position]
            SpUtils.put(key, picked.priceType.type)
            // Identity comparison leaves exactly the clicked row selected.
            priceAdapter.data.forEach { it.isSel = it === picked }
            priceAdapter.notifyDataSetChanged()
        }
    }
}
