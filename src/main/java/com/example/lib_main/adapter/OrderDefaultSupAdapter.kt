/*
 * Binds each contract's name and default sup text. bindValue swaps the recycled field's watcher,
 * so typing updates only the item on screen, and item.sup stays a raw string.
 */
package com.example.lib_main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.example.lib_main.R
import com.example.lib_main.databinding.AdapterOrderDefaultSupPriceBinding
import com.example.lib_main.module.OrderDefaultRow

/**
 * 每个合约的默认超价点数
 */
class OrderDefaultSupAdapter :
    BaseQuickAdapter<OrderDefaultRow, BaseDataBindingHolder<AdapterOrderDefaultSupPriceBinding>>(R.layout.adapter_order_default_sup_price) {

    override fun convert(holder: BaseDataBindingHolder<AdapterOrderDefaultSupPriceBinding>, item: OrderDefaultRow) {
        holder.dataBinding?.run {
            tvName.text = item.contract.name
            etSup.bindValue(item.sup) { item.sup = it }
        }
    }
}
