/*
 * Binds each contract's default take-profit and stop-loss settings; the checkbox and both fields
 * write back into the row's OrderDefaultRow as the user edits.
 */
package com.example.lib_main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.example.lib_main.R
import com.example.lib_main.databinding.AdapterOrderDefaultSpslBinding
import com.example.lib_main.module.OrderDefaultRow

/**
 * 每个合约的默认止盈/止损点数, 勾选后下单时带上
 */
class OrderDefaultSpSlAdapter :
    BaseQuickAdapter<OrderDefaultRow, BaseDataBindingHolder<AdapterOrderDefaultSpslBinding>>(R.layout.adapter_order_default_spsl) {

    override fun convert(holder: BaseDataBindingHolder<AdapterOrderDefaultSpslBinding>, item: OrderDefaultRow) {
        holder.dataBinding?.run {
            tvName.text = item.contract.name
            // Clearing the listener first stops setting isChecked on a recycled row from writing
            // into the item the row showed before.
            cbOpen.setOnCheckedChangeListener(null)
            cbOpen.isChecked = item.openSpSl
            cbOpen.setOnCheckedChangeListener { _, checked -> item.openSpSl = checked }
            etSp.bindValue(item.sp) { item.sp = it }
            etSl.bindValue(item.sl) { item.sl = it }
        }
    }
}
