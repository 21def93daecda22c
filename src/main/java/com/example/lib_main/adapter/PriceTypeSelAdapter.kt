/*
 * Lists price-type options, labelled through UiUtil.getPriceType. The adapter only reflects isSel,
 * so to move the dot the caller must change the flags and refresh the rows.
 */
package com.example.lib_main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.example.lib_framework.ext.gone
import com.example.lib_framework.ext.visible
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.AdapterTitleSelBinding
import com.example.lib_main.module.PriceTypeSelBean

/**
 * 价格类型选项, 选中的一行显示圆点
 */
class PriceTypeSelAdapter :
    BaseQuickAdapter<PriceTypeSelBean, BaseDataBindingHolder<AdapterTitleSelBinding>>(R.layout.adapter_title_sel) {

    override fun convert(holder: BaseDataBindingHolder<AdapterTitleSelBinding>, item: PriceTypeSelBean) {
        holder.dataBinding?.run {
            // An unrecognised code shows the limit-price label through getPriceType's fallback.
            tvTitle.text = UiUtil.getPriceType(context, item.priceType.type)
            if (item.isSel) iv.visible() else iv.gone()
        }
    }
}
