/*
 * Shows instrument names as selectable tags for a watch list. It picks the simplified, traditional
 * or English name by the stored language and styles each tag by selection and theme. Language and
 * theme are cached at construction; updateUIMode re-reads both and rebinds every row.
 */
package com.example.lib_main.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.helper.LanguageType
import com.example.lib_framework.module.InstrumentInfoBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R

/**
 * 添加自选品种适配器
 */
class ManagementInstrumentAdapter :
    BaseQuickAdapter<InstrumentInfoBean, BaseViewHolder>(R.layout.adapter_management_instrument) {

    private var uiMode = SpUtils.getString("uiModel", "nightUIMode")
    private var languageType = SpUtils.getInt("languageType", 1)

    override fun convert(holder: BaseViewHolder, item: InstrumentInfoBean) {
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        // Language values other than the two Chinese types fall back to the English name.
        tvTitle.text = when (languageType) {
            LanguageType.CHINESE.type -> {
                item.cn
            }
            LanguageType.CHINESE_TRADITIONAL.type -> {
                item.tw
            }
            else -> item.en
        }

        // Each of the four selection and theme cases sets both a text colour and a drawable
        // background, so a recycled row never keeps the previous row's tag style.
        if (item.isSel) {
            if (uiMode == "whiteUIMode") {
                tvTitle.setTextColor(UiUtil.getResColor(R.color.white))
                tvTitle.setBackgroundResource(R.drawable.bg_rect_4184_24)
            } else {
                tvTitle.setTextColor(UiUtil.getResColor(R.color.color_6d81))
                tvTitle.setBackgroundResource(R.drawable.bg_rect_353f_24)
            }
        } else {
            if (uiMode == "whiteUIMode") {
                tvTitle.setTextColor(UiUtil.getResColor(R.color.color_898f))
                tvTitle.setBackgroundResource(R.drawable.bg_rect_f0f6_24)
            } else {
                tvTitle.setTextColor(UiUtil.getResColor(R.color.color_2931))
                tvTitle.setBackgroundResource(R.drawable.bg_rect_1317_24)
            }
        }
    }

    /**
     * Call after the theme or language preference changes; until then, rows keep the values cached
     * at construction.
     */
    fun updateUIMode() {
        uiMode = SpUtils.getString("uiModel", "nightUIMode")
        languageType = SpUtils.getInt("languageType", 1)
        notifyDataSetChanged()
    }
}
