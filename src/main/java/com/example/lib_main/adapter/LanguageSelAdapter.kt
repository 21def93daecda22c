/*
 * Binds one language choice per row through data binding: a check icon that is visible only on the
 * selected item, the label from UiUtil.getLanguageType, and theme colours for the background, text
 * and divider.
 */
package com.example.lib_main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.ext.gone
import com.example.lib_framework.ext.visible
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.AdapterLanguageSelBinding
import com.example.lib_main.module.LanguageSelBean

/**
 * 语言选项
 */
class LanguageSelAdapter :
    BaseQuickAdapter<LanguageSelBean, BaseDataBindingHolder<AdapterLanguageSelBinding>>(R.layout.adapter_language_sel) {

    /**
     * Lazy and never reassigned, so the theme is read once on the first bind and stays fixed for
     * the adapter's lifetime. This adapter has no updateUIMode.
     */
    private val uiMode by lazy {
        SpUtils.getString("uiModel", "nightUIMode")
    }

    override fun convert(
        holder: BaseDataBindingHolder<AdapterLanguageSelBinding>,
        item: LanguageSelBean
    ) {
        // The binding can be null. In that case every safe call below is skipped and the row keeps
        // whatever it showed before.
        val dataBinding = holder.dataBinding
        if (item.isSel) {
            dataBinding?.iv?.visible()
        } else {
            dataBinding?.iv?.gone()
        }

        dataBinding?.tvTitle?.text = UiUtil.getLanguageType(context, item.languageType.type)

        if (uiMode == "whiteUIMode") {
            dataBinding?.rlBg?.setBackgroundColor(UiUtil.getResColor(R.color.color_f8f))
            dataBinding?.tvTitle?.setTextColor(UiUtil.getResColor(R.color.color_3e3e))
            dataBinding?.viewLine?.setBackgroundResource(R.color.color_E8E8)
        } else {
            dataBinding?.rlBg?.setBackgroundColor(UiUtil.getResColor(R.color.color_1212))
            dataBinding?.tvTitle?.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
            dataBinding?.viewLine?.setBackgroundResource(R.color.color_3e3e)
        }
    }
}
