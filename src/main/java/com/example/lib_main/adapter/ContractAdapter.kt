/*
 * Binds one contract quote per list row: a title, a localized instrument name plus contract
 * number, the last price, either the change rate or the change value, and either total or position
 * quantity. The setters change rateType and totalType. Theme, major-contract labelling and
 * language are read from SpUtils at construction and again in updateUIMode. Each of these calls
 * notifyDataSetChanged, so every row is rebound. When both prices are present, the price texts are
 * coloured by price direction, and an optional background flash fades out over 500 ms.
 */
package com.example.lib_main.adapter

import android.animation.Animator
import android.animation.ObjectAnimator
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.ext.formatPrice
import com.example.lib_framework.ext.formatPrice2
import com.example.lib_framework.ext.gone
import com.example.lib_framework.ext.visible
import com.example.lib_framework.helper.LanguageType
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R

/**
 * 合约
 */
class ContractAdapter :
    BaseQuickAdapter<ContractInfoBean, BaseViewHolder>(R.layout.adapter_contract) {

    //1：涨跌幅  其他：涨跌
    private var rateType = 1

    //0：持仓手数  1：总手数
    private var totalType = 1

    /**
     * Cached theme value. Only "whiteUIMode" selects the light colours; any other value selects
     * the dark ones. Only updateUIMode refreshes it.
     */
    private var uiMode = SpUtils.getString("uiModel", "nightUIMode")

    /**
     * When true, rows whose item isMajor get the s_major string appended to their name.
     */
    private var mainContract = SpUtils.getBoolean("mainContract", true)

    /**
     * Resolved on first use inside convert and then kept. It is a pixel value, which is why
     * setTextSize is called with COMPLEX_UNIT_PX.
     */
    private val bigTx by lazy {
        context.resources.getDimension(R.dimen.size_26mm)
    }
    private val smallTx by lazy {
        context.resources.getDimension(R.dimen.size_19mm)
    }

    /**
     * Compared with the LanguageType values to pick the instrument name. Any value matching
     * neither Chinese type falls back to the English name.
     */
    private var languageType = SpUtils.getInt("languageType", 1)

    /**
     * The rise/fall scheme is read from SpUtils on every call, so a changed scheme shows as rows
     * are rebound without any updateUIMode call. Only the exact value "red_rises_and_green_falls"
     * maps a rise to up_color; any other value swaps the two colours.
     */
    override fun convert(holder: BaseViewHolder, item: ContractInfoBean) {
        //red_rises_and_green_falls：涨红跌绿  其他：涨绿跌红
        val riseType = SpUtils.getString("risesAndFallsModel", "red_rises_and_green_falls")
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        val tvName = holder.getView<TextView>(R.id.tv_name)
        val tvLastPrice = holder.getView<TextView>(R.id.tv_lastPrice)
        val tvChangeRate = holder.getView<TextView>(R.id.tv_changeRate)
        val tvTotalQty = holder.getView<TextView>(R.id.tv_totalQty)
        val viewBg = holder.getView<View>(R.id.view_bg)
        val viewLine = holder.getView<View>(R.id.view_line)
        // Both branches set the same three views, so a recycled row never keeps colours from the
        // other theme.
        if (uiMode == "whiteUIMode") {
            tvName.setTextColor(UiUtil.getResColor(R.color.color_131))
            tvTitle.setTextColor(UiUtil.getResColor(R.color.color_999))
            viewLine.setBackgroundResource(R.color.color_E8F)
        } else {
            tvName.setTextColor(UiUtil.getResColor(R.color.color_e4bb))
            tvTitle.setTextColor(UiUtil.getResColor(R.color.color_5555))
            viewLine.setBackgroundResource(R.color.color_1a1a)
        }

        tvTitle.text = item.name

        val typeName = when (languageType) {
            LanguageType.CHINESE.type -> item.instrumentCnName + item.contractNo
            LanguageType.CHINESE_TRADITIONAL.type -> {
                item.instrumentTwName + item.contractNo
            }
            else -> {
                item.instrumentEnName + item.contractNo
            }
        }

        // The size is chosen before the s_major suffix is added, so the suffix does not count.
        // Example: name "XY" with contract "123" gives "XY123", length 5, which is below 10, so
        // bigTx is used.
        if (typeName.length < 10) {
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigTx)
        } else {
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTx)
        }


        if (mainContract && item.isMajor) {
            tvName.text = typeName + UiUtil.getResString(context, R.string.s_major)
        } else {
            tvName.text = typeName
        }

        tvLastPrice.text = item.lastPrice.formatPrice()

        // With rateType 1, an empty changeRate shows "-" and otherwise the formatted rate followed
        // by "%". Any other rateType shows changeValue formatted as a price, with no empty check.
        if (rateType == 1) {
            tvChangeRate.text =
                if (item.changeRate.isNotEmpty()) item.changeRate.formatPrice2() + "%" else "-"
        } else {
            tvChangeRate.text = item.changeValue.formatPrice()
        }

        // A null quantity passes through as null text; an empty one shows "-".
        if (totalType == 1) {
            tvTotalQty.text = item.totalQty?.ifEmpty { "-" }
        } else {
            tvTotalQty.text = item.positionQty?.ifEmpty { "-" }
        }

        // Reset to the neutral colour first, so a recycled row whose item lacks a price does not
        // keep the previous row's up or down colour.
        tvLastPrice.setTextColor(UiUtil.getResColor(R.color.color_9a9a))
        tvChangeRate.setTextColor(UiUtil.getResColor(R.color.color_9a9a))

        if (item.lastPrice.isNotEmpty() && item.preClosingPrice.isNotEmpty()) {
            if (item.lastPrice.toDouble() > item.preClosingPrice.toDouble()) {
                if (riseType == "red_rises_and_green_falls") {
                    tvLastPrice.setTextColor(UiUtil.getResColor(R.color.up_color))
                    tvChangeRate.setTextColor(UiUtil.getResColor(R.color.up_color))
                } else {
                    tvLastPrice.setTextColor(UiUtil.getResColor(R.color.down_color))
                    tvChangeRate.setTextColor(UiUtil.getResColor(R.color.down_color))
                }
            } else if (item.lastPrice.toDouble() < item.preClosingPrice.toDouble()) {
                if (riseType == "red_rises_and_green_falls") {
                    tvLastPrice.setTextColor(UiUtil.getResColor(R.color.down_color))
                    tvChangeRate.setTextColor(UiUtil.getResColor(R.color.down_color))
                } else {
                    tvLastPrice.setTextColor(UiUtil.getResColor(R.color.up_color))
                    tvChangeRate.setTextColor(UiUtil.getResColor(R.color.up_color))
                }
            } else {
                tvLastPrice.setTextColor(UiUtil.getResColor(R.color.color_9a9a))
                tvChangeRate.setTextColor(UiUtil.getResColor(R.color.color_9a9a))
            }

            // When showBgColor is true, the background uses the colour that a price rise uses
            // under the current scheme; when false, the falling colour. The view is then shown and
            // faded.
            if (item.isShowBg) {
                if (item.showBgColor) {
                    if (riseType == "red_rises_and_green_falls") {
                        viewBg.setBackgroundColor(UiUtil.getResColor(R.color.up_color_33))
                    } else {
                        viewBg.setBackgroundColor(UiUtil.getResColor(R.color.down_color_33))
                    }
                } else {
                    if (riseType == "red_rises_and_green_falls") {
                        viewBg.setBackgroundColor(UiUtil.getResColor(R.color.down_color_33))
                    } else {
                        viewBg.setBackgroundColor(UiUtil.getResColor(R.color.up_color_33))
                    }
                }
                viewBg.visible()
                bgAnimator(viewBg)
            } else {
                viewBg.gone()
            }
        }
    }

    /**
     * 1 shows the percentage change; any other value shows the absolute change. Every row is
     * rebound.
     */
    fun setRateType(rateType: Int) {
        this.rateType = rateType
        notifyDataSetChanged()
    }

    /**
     * 1 shows total quantity; any other value shows position quantity. Every row is rebound.
     */
    fun setTotalType(totalType: Int) {
        this.totalType = totalType
        notifyDataSetChanged()
    }

    /**
     * Call after the stored theme, major-contract or language preference changes. The rise/fall
     * scheme needs no call because convert reads it itself.
     */
    fun updateUIMode() {
        uiMode = SpUtils.getString("uiModel", "nightUIMode")
        mainContract = SpUtils.getBoolean("mainContract", true)
        languageType = SpUtils.getInt("languageType", 1)
        notifyDataSetChanged()
    }

    /**
     * Animates alpha from 1 to 0 over 500 ms. The view stays visible but transparent afterwards,
     * and the next flash on the same view starts again at full alpha.
     */
    private fun bgAnimator(bgView: View) {
        val objectAnimatorX = ObjectAnimator.ofFloat(bgView, "alpha", 1.0f, 0.0f)
        objectAnimatorX.duration = 500
        objectAnimatorX.start()
        objectAnimatorX.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }
}
