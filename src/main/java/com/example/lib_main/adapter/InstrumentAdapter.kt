/*
 * Binds one instrument name per row, choosing the simplified, traditional or English name by the
 * stored language, and colours it by selection state and theme. Language and theme are cached at
 * construction. updateUIMode re-reads both and rebinds every row, so it must be called after
 * either preference changes.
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
 * 品种
 */
class InstrumentAdapter :
    BaseQuickAdapter<InstrumentInfoBean, BaseViewHolder>(R.layout.adapter_instrument) {

    private var uiMode = SpUtils.getString("uiModel", "nightUIMode")
    private var languageType = SpUtils.getInt("languageType", 1)

    override fun convert(holder: BaseViewHolder, item: InstrumentInfoBean) {
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        // Any language value other than the two Chinese types shows the English name.
        tvTitle.text = when (languageType) {
            LanguageType.CHINESE.type -> {
                item.cn
            }
            LanguageType.CHINESE_TRADITIONAL.type -> {
                item.tw
            }
            else -> item.en
        }

        // There are four colour cases: selected or not, each under "whiteUIMode" or any other
        // theme value. Every case sets the colour, so recycled rows never keep a stale one.
        if (item.isSel) {
            if (uiMode == "whiteUIMode") {
                tvTitle.setTextColor(UiUtil.getResColor(R.color.color_111))
            } else {
                tvTitle.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
            }
        } else {
            if (uiMode == "whiteUIMode") {
                tvTitle.setTextColor(UiUtil.getResColor(R.color.color_474))
            } else {
                tvTitle.setTextColor(UiUtil.getResColor(R.color.color_9a9a))
            }
        }
    }

    fun updateUIMode() {
        uiMode = SpUtils.getString("uiModel", "nightUIMode")
        languageType = SpUtils.getInt("languageType", 1)
        notifyDataSetChanged()
    }
}
