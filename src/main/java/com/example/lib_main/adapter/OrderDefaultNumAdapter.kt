/*
 * Binds each contract row's name and default lot count. bindValue swaps the recycled field's
 * watcher, so edits write straight back into the shown item's num as a raw string, and the list
 * items hold the user's input.
 */
package com.example.lib_main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.example.lib_main.R
import com.example.lib_main.databinding.AdapterOrderDefaultNumBinding
import com.example.lib_main.module.OrderDefaultRow

/**
 * 每个合约的默认下单手数
 */
class OrderDefaultNumAdapter :
    BaseQuickAdapter<OrderDefaultRow, BaseDataBindingHolder<AdapterOrderDefaultNumBinding>>(R.layout.adapter_order_default_num) {

    override fun convert(holder: BaseDataBindingHolder<AdapterOrderDefaultNumBinding>, item: OrderDefaultRow) {
        holder.dataBinding?.run {
            tvName.text = item.contract.name
            etNum.bindValue(item.num) { item.num = it }
        }
    }
}
