/*
 * Binds contract search results. The collect star is registered as a child click view, so taps on
 * it go to the adapter's child-click listener rather than the item click. The theme is read once
 * when the adapter is built, so rows keep their colours after a theme switch until a new adapter
 * is made.
 */
package com.example.lib_main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R

/**
 * 搜索结果: 合约名称, 交易所, 主力标记, 自选星标 (点击星标为子控件点击)
 */
class SearchAdapter : BaseQuickAdapter<ContractInfoBean, BaseViewHolder>(R.layout.adapter_search) {

    private val uiMode = SpUtils.getString("uiModel", "nightUIMode")

    init {
        addChildClickViewIds(R.id.iv_collect)
    }

    override fun convert(holder: BaseViewHolder, item: ContractInfoBean) {
        val name = if (item.isMajor()) item.name + UiUtil.getResString(context, R.string.s_major) else item.name
        holder.setText(R.id.tv_name, name)
        holder.setText(R.id.tv_exchange, item.exchangeNo)
        holder.setTextColor(R.id.tv_name, UiUtil.getResColor(if (uiMode == "whiteUIMode") R.color.color_131 else R.color.color_e4bb))
        holder.setImageResource(
            R.id.iv_collect, when {
                // Collected state takes priority over the theme, so a collected contract shows the
                // selected star in both themes.
                item.collected -> R.mipmap.icon_collect_sel
                uiMode == "whiteUIMode" -> R.mipmap.icon_collect_white
                else -> R.mipmap.icon_collect
            }
        )
    }
}
