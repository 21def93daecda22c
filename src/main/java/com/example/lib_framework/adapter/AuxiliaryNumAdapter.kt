/*
 * Shows each option's num in one cell, coloured by sel: selected items get color_6162 with white
 * text, the others color_3e3e with color_ccc.
 */
package com.example.lib_framework.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.lib_framework.R
import com.example.lib_framework.module.AuxiliaryNumBean
import com.example.lib_framework.utils.UiUtil

/**
 * 副图指标数量列表, 选中的数量高亮
 */
class AuxiliaryNumAdapter : BaseQuickAdapter<AuxiliaryNumBean, BaseViewHolder>(R.layout.adapter_auxiliary_num) {

    override fun convert(holder: BaseViewHolder, item: AuxiliaryNumBean) {
        // Only runs when a row is bound, so after sel changes the adapter must be notified for the
        // row to repaint.
        holder.setText(R.id.tv_num, item.num)
        holder.setBackgroundResource(R.id.tv_num, if (item.sel) R.color.color_6162 else R.color.color_3e3e)
        holder.setTextColor(R.id.tv_num, UiUtil.getResColor(if (item.sel) R.color.white else R.color.color_ccc))
    }
}
