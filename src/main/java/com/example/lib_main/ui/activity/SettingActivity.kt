/*
 * Shows the settings screen, seeds its controls from values kept through SpUtils, and writes every
 * user change back to SpUtils under the key it was read from. Most stored values are copied into
 * fields when the activity is constructed. initView highlights the theme segment and wires all
 * handlers through initClick. initData fills the text labels for the colour convention, the three
 * default price types and the language. Rows that open other screens call navigate with a route
 * string, and the three price rows also pass a SelPriceArg. The night and white UI hooks recolour
 * every icon, text and divider for the active theme.
 */
package com.example.lib_main.ui.activity

import androidx.appcompat.app.AppCompatDelegate
import androidx.databinding.library.baseAdapters.BR
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.base.BaseMvvmActivity
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.helper.PriceType
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.ActivitySettingBinding
import com.example.lib_main.module.SelPriceArg
import com.example.lib_main.view_model.ViewModelSetting

/**
 * The constructor has a default for its only parameter, so Kotlin also generates a no-argument
 * constructor, which lets the platform create the activity reflectively while the layout can still
 * be swapped when it is constructed directly.
 */
class SettingActivity(private val layoutRes: Int = R.layout.activity_setting) :
    BaseMvvmActivity<ActivitySettingBinding, ViewModelSetting>() {

    /**
     * Hands the base class the layout chosen in the constructor, R.layout.activity_setting unless
     * another was passed.
     */
    override fun getLayoutRes(): Int = layoutRes

    /**
     * Read once at construction; initView compares it with "whiteUIMode", and selBlackMode and
     * selWhiteMode write the store but do not reassign this field.
     */
    private var uiMode = SpUtils.getString("uiModel", "nightUIMode")

    /**
     * Holds one of two strings, and the rlUpAndDown handler keeps this field and the stored
     * "risesAndFallsModel" value equal after each tap.
     */
    private var risesAndFallsMode =
        SpUtils.getString("risesAndFallsModel", "red_rises_and_green_falls")

    /**
     * The five Boolean fields below are copied into their switches in initClick and reassigned by
     * the matching change listeners, so each mirrors its switch while the screen is open.
     */
    private var showChartRemainTime = SpUtils.getBoolean("chartRemainTime", false)

    private var showChartXTime = SpUtils.getBoolean("showChartXTime", true)

    private var tradeHint = SpUtils.getBoolean("showTradeHintPop", true)

    private var mainContract = SpUtils.getBoolean("mainContract", true)

    private var tradePositionBtn = SpUtils.getBoolean("tradePositionThreeBtn", true)

    /**
     * Initial read only; initData reads "languageType" again before showing it, so the value
     * loaded here is overwritten there.
     */
    private var languageType = SpUtils.getInt("languageType", 1)

    /**
     * Returns the generated binding id for the layout variable named viewModel.
     */
    override fun bindVariableId() = BR.viewModel

    /**
     * Calls the base initView first, then sets the theme highlight before attaching the click and
     * switch handlers.
     */
    override fun initView() {
        super.initView()
        // Only the exact string "whiteUIMode" selects the white segment; the default "nightUIMode"
        // and any other stored value fall to the black segment, and either branch writes its mode
        // string back to the store.
        if (uiMode == "whiteUIMode") {
            selWhiteMode()
        } else {
            selBlackMode()
        }
        initClick()
    }

    /**
     * Fills labels whose text depends on stored values; the theme-dependent colours for the same
     * views are set in initNightModeUI and initWhiteModeUI.
     */
    override fun initData() {
        super.initData()
        // Any value other than "red_rises_and_green_falls" shows the green-rises label, matching
        // the else branch of the rlUpAndDown handler.
        if(risesAndFallsMode == "red_rises_and_green_falls"){
            bindingView.tvUpAndDownType.text = UiUtil.getResString(this, R.string.s_red_rises_and_green_falls)
        }else{
            bindingView.tvUpAndDownType.text = UiUtil.getResString(this, R.string.s_green_rises_and_red_falls)
        }
        //返佣默认报价类型
        val handBackDefaultPriceType: Int =
            SpUtils.getInt("handBackDefaultPriceType", PriceType.MARKET_PRICE.type)
        //交易默认报价类型
        val orderDefaultPriceType: Int =
            SpUtils.getInt("orderDefaultPriceType", PriceType.MARKET_PRICE.type)
        //条件单默认报价类型
        val conditionOrderDefaultPriceType: Int =
            SpUtils.getInt("conditionOrderDefaultPriceType", PriceType.MARKET_PRICE.type)
        // Re-reading here picks up whatever is stored at the time initData runs instead of the
        // value captured when the field was initialised.
        languageType = SpUtils.getInt("languageType", 1)

        // Each of the three price keys falls back to PriceType.MARKET_PRICE.type when nothing is
        // stored, so a first launch shows the market price label in all three rows.
        bindingView.tvHandBackPrice.text = UiUtil.getPriceType(this, handBackDefaultPriceType)
        bindingView.tvTradePrice.text = UiUtil.getPriceType(this, orderDefaultPriceType)
        bindingView.tvConditionPrice.text = UiUtil.getPriceType(this, conditionOrderDefaultPriceType)
        // UiUtil.getLanguageType turns the stored int, 1 by default, into the label text.
        bindingView.tvLanguageType.text = UiUtil.getLanguageType(this, languageType)
    }

    /**
     * Sets every switch to its stored state, then attaches listeners, then wires the row clicks
     * and the theme and colour toggles.
     */
    private fun initClick() {
        // The back icon only finishes the activity; all changes have already been written by their
        // handlers.
        bindingView.ivBack.onClick {
            finish()
        }

        //倒计时
        bindingView.swRemainingTime.isChecked = showChartRemainTime
        //展示时间
        bindingView.swShowChartTime.isChecked = showChartXTime
        //交易提示弹窗
        bindingView.swTradeHint.isChecked = tradeHint
        //主力合约
        bindingView.swMainContract.isChecked = mainContract
        //交易模块三个按钮是否可显示
        bindingView.swPositionBtnNum.isChecked = tradePositionBtn

        // The switches were given their stored state above before any listener existed, because
        // CompoundButton fires its OnCheckedChangeListener when isChecked changes, and attaching
        // listeners first would turn that setup into store writes.
        bindingView.swRemainingTime.setOnCheckedChangeListener { buttonView, isChecked ->
            showChartRemainTime = isChecked
            // Each listener writes under the same key its field was read from at construction, for
            // example swTradeHint uses "showTradeHintPop" and swPositionBtnNum uses
            // "tradePositionThreeBtn"; renaming a key on only one side breaks persistence.
            SpUtils.put("chartRemainTime", isChecked)
        }

        bindingView.swShowChartTime.setOnCheckedChangeListener { buttonView, isChecked ->
            showChartXTime = isChecked
            SpUtils.put("showChartXTime", isChecked)
        }

        bindingView.swTradeHint.setOnCheckedChangeListener { buttonView, isChecked ->
            tradeHint = isChecked
            SpUtils.put("showTradeHintPop", isChecked)
        }

        bindingView.swMainContract.setOnCheckedChangeListener { buttonView, isChecked ->
            mainContract = isChecked
            SpUtils.put("mainContract", isChecked)
        }

        bindingView.swPositionBtnNum.setOnCheckedChangeListener { buttonView, isChecked ->
            tradePositionBtn = isChecked
            SpUtils.put("tradePositionThreeBtn", isChecked)
        }

        // These rows only navigate by route string and pass no argument; the value each target
        // edits is not read by this activity.
        bindingView.rlChartPeriod.onClick {
            navigate("/main/activity/chart_period")
        }

        bindingView.rlChartIndicator.onClick { }

        // After a language is chosen on the target screen, the label here shows it only after
        // initData runs again, since that method is where "languageType" is re-read.
        bindingView.rlLanguage.onClick {
            navigate("/main/activity/sel_language")
        }

        // The three price rows call the same route, "/main/activity/sel_price", and differ only in
        // the SelPriceArg they pass.
        bindingView.rlHandBackPrice.onClick {
            // Passes four PriceType options with a second argument of 1; the trade row passes six
            // options with 2 and the condition row passes three with 3.
            val data =
                SelPriceArg(
                    listOf(
                        PriceType.OPPONENT_PRICE,
                        PriceType.MARKET_PRICE,
                        PriceType.NEWEST_PRICE,
                        PriceType.SUR_PRICE
                    ), 1
                )
            // The rows for these three prices show labels read from "handBackDefaultPriceType",
            // "orderDefaultPriceType" and "conditionOrderDefaultPriceType" in initData.
            navigate("/main/activity/sel_price", data)
        }


        // The six PriceType options listed here are the widest of the three sets, and
        // MARKET_PRICE, the fallback default in initData, is included.
        bindingView.rlTradePrice.onClick {
            val data = SelPriceArg(
                listOf(
                    PriceType.OPPONENT_PRICE,
                    PriceType.SELL_ONE_PRICE,
                    PriceType.SUR_PRICE,
                    PriceType.NEWEST_PRICE,
                    PriceType.BUY_ONE_PRICE,
                    PriceType.MARKET_PRICE
                ), 2
            )
            navigate("/main/activity/sel_price", data)
        }

        // TRIGGER_PRICE appears only in this row's list, together with SUR_PRICE and MARKET_PRICE.
        bindingView.rlConditionPrice.onClick {
            val data = SelPriceArg(
                listOf(
                    PriceType.TRIGGER_PRICE, PriceType.SUR_PRICE,
                    PriceType.MARKET_PRICE
                ), 3
            )
            navigate("/main/activity/sel_price", data)
        }

        // Each of the three order-default rows opens its own route.
        bindingView.rlSupPrice.onClick {
            navigate("/main/activity/order_default_sup_point")
        }

        bindingView.rlUpAndDownPrice.onClick {
            navigate("/main/activity/order_default_sp_sl_point")
        }

        bindingView.rlTradeNum.onClick {
            navigate("/main/activity/order_default_num")
        }

        // The segment is restyled and "nightUIMode" stored through selBlackMode before the
        // app-wide default night mode is set.
        bindingView.tvBlackMode.onClick {
            selBlackMode()
            // AppCompatDelegate.setDefaultNightMode applies to the whole app, not just this
            // screen, and can recreate started activities when the effective mode changes.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }

        // Mirrors the black segment handler: stores "whiteUIMode" through selWhiteMode, restyles
        // both segments, then sets the default night mode.
        bindingView.tvWhiteMode.onClick {
            selWhiteMode()
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        }

        // Toggles between the two colour conventions, so two taps return to the starting value.
        // For example, starting from "red_rises_and_green_falls", one tap stores and shows the
        // green-rises value and a second tap restores the red one.
        bindingView.rlUpAndDown.onClick {
            // The else branch also catches any unexpected stored value and maps it to the red
            // convention on the next tap.
            if(risesAndFallsMode == "red_rises_and_green_falls"){
                // The store is written before the field is updated, and both end on the same
                // string.
                SpUtils.put("risesAndFallsModel","green_rises_and_red_falls")
                bindingView.tvUpAndDownType.text = UiUtil.getResString(this, R.string.s_green_rises_and_red_falls)
                risesAndFallsMode = "green_rises_and_red_falls"
            }else{
                SpUtils.put("risesAndFallsModel","red_rises_and_green_falls")
                bindingView.tvUpAndDownType.text = UiUtil.getResString(this, R.string.s_red_rises_and_green_falls)
                risesAndFallsMode = "red_rises_and_green_falls"
            }
        }
    }

    /**
     * Stores "nightUIMode" and swaps the two segment backgrounds so that tvBlackMode gets the 6d81
     * left drawable and tvWhiteMode the right line drawable; selWhiteMode does the inverse.
     */
    private fun selBlackMode() {
        SpUtils.put("uiModel", "nightUIMode")
        bindingView.tvBlackMode.setBackgroundResource(R.drawable.bg_rect_left_6d81_4)
        bindingView.tvWhiteMode.setBackgroundResource(R.drawable.bg_rect_right_line_6162_4)
    }

    /**
     * Called from initView when the stored mode is "whiteUIMode" and from the white segment
     * handler; it writes the store each time, even when the value is unchanged.
     */
    private fun selWhiteMode() {
        SpUtils.put("uiModel", "whiteUIMode")
        bindingView.tvBlackMode.setBackgroundResource(R.drawable.bg_rect_left_line_6162_4)
        bindingView.tvWhiteMode.setBackgroundResource(R.drawable.bg_rect_right_6d81_4)
    }

    /**
     * Override of the base night-mode hook that calls super first; any view added to the layout
     * needs a matching line here and in initWhiteModeUI, or it keeps whichever theme's styling it
     * last received.
     */
    override fun initNightModeUI() {
        super.initNightModeUI()
        // The night background uses color_020, which initWhiteModeUI uses for text, and most night
        // text uses color_f2f2, which the white theme uses for its divider lines.
        bindingView.clBg.setBackgroundResource(R.color.color_020)
        bindingView.ivBack.setImageResource(R.mipmap.icon_back)
        bindingView.ivTheme.setImageResource(R.mipmap.icon_set_theme)
        bindingView.ivRemainingTime.setImageResource(R.mipmap.icon_k_line_resudue_time)
        bindingView.ivShowChartTime.setImageResource(R.mipmap.icon_x_time)
        bindingView.ivChartPeriod.setImageResource(R.mipmap.icon_k_line_period)
        bindingView.ivChartIndicator.setImageResource(R.mipmap.icon_target)
        bindingView.ivShowLine.setImageResource(R.mipmap.icon_show_line)
        bindingView.ivTimeLineDay.setImageResource(R.mipmap.icon_time_line_day)
        bindingView.ivUpAndDown.setImageResource(R.mipmap.icon_set_color)
        bindingView.ivChartIndicatorArrow.setImageResource(R.mipmap.icon_arrow_right)
        bindingView.ivChartPeriodArrow.setImageResource(R.mipmap.icon_arrow_right)
        bindingView.ivShowLineArrow.setImageResource(R.mipmap.icon_arrow_right)
        bindingView.ivTimeLineDayArrow.setImageResource(R.mipmap.icon_arrow_right)
        bindingView.ivUpAndDownBack.setImageResource(R.mipmap.icon_arrow_right)
        // In the night theme every label, including the value labels filled in initData, uses
        // color_f2f2.
        bindingView.tvTitle.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvTheme.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvRemainingTime.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvChartIndicator.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvChartPeriod.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvShowLine.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvTimeLineDay.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvChartPeriod.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvShowChartTime.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        // Both theme segment labels share color_f2f2 in this theme; the selected segment is told
        // apart only by the backgrounds set in selBlackMode and selWhiteMode.
        bindingView.tvWhiteMode.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvBlackMode.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvUpAndDown.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvUpAndDownType.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.viewLine.setBackgroundResource(R.color.color_3e3e)
        bindingView.viewLine2.setBackgroundResource(R.color.color_3e3e)
        bindingView.ivTradeHint.setImageResource(R.mipmap.icon_trade_hint)
        bindingView.tvTradeHint.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.ivHandBackPrice.setImageResource(R.mipmap.icon_hand_back_price)
        bindingView.tvHandBackPrice.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvHandBackPriceHint.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.ivHandBackPriceBack.setImageResource(R.mipmap.icon_arrow_right)
        bindingView.ivTradePrice.setImageResource(R.mipmap.icon_trade_price)
        bindingView.tvTradePrice.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvTradePriceHint.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.ivTradePriceBack.setImageResource(R.mipmap.icon_arrow_right)
        bindingView.ivConditionPrice.setImageResource(R.mipmap.icon_condition_price)
        bindingView.tvConditionPrice.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvConditionPriceHint.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.ivConditionPriceBack.setImageResource(R.mipmap.icon_arrow_right)
        bindingView.ivSupPrice.setImageResource(R.mipmap.icon_sup_price_point)
        bindingView.tvSupPriceHint.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.ivSupPriceBack.setImageResource(R.mipmap.icon_arrow_right)
        bindingView.ivUpAndDownPrice.setImageResource(R.mipmap.icon_up_down_price)
        bindingView.tvUpAndDownPriceHint.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.ivUpAndDownPriceBack.setImageResource(R.mipmap.icon_arrow_right)
        bindingView.ivTradeNum.setImageResource(R.mipmap.icon_trade_num)
        bindingView.tvTradeNumHint.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.ivTradeNumBack.setImageResource(R.mipmap.icon_arrow_right)
        bindingView.ivMainContract.setImageResource(R.mipmap.icon_main_contract)
        bindingView.tvMainContract.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.ivLanguage.setImageResource(R.mipmap.icon_language)
        bindingView.tvLanguage.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvLanguageType.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.ivLanguageBack.setImageResource(R.mipmap.icon_arrow_right)
        bindingView.tvPositionBtnNum.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.ivPositionBtnNum.setImageResource(R.mipmap.icon_three_btn)
    }

    /**
     * Override of the base white-mode hook, mirroring initNightModeUI view for view with the white
     * icon variants and light colours.
     */
    override fun initWhiteModeUI() {
        super.initWhiteModeUI()
        bindingView.clBg.setBackgroundResource(R.color.color_fbf)
        bindingView.ivBack.setImageResource(R.mipmap.icon_back_white)
        bindingView.ivTheme.setImageResource(R.mipmap.icon_set_theme_white)
        bindingView.ivRemainingTime.setImageResource(R.mipmap.icon_k_line_resudue_time_white)
        bindingView.ivShowChartTime.setImageResource(R.mipmap.icon_x_time_white)
        bindingView.ivChartPeriod.setImageResource(R.mipmap.icon_k_line_period_white)
        bindingView.ivChartIndicator.setImageResource(R.mipmap.icon_target_white)
        bindingView.ivShowLine.setImageResource(R.mipmap.icon_show_line_white)
        bindingView.ivTimeLineDay.setImageResource(R.mipmap.icon_time_line_day_white)
        bindingView.ivUpAndDown.setImageResource(R.mipmap.icon_set_color_white)
        bindingView.ivChartIndicatorArrow.setImageResource(R.mipmap.icon_arrow_right_white)
        bindingView.ivChartPeriodArrow.setImageResource(R.mipmap.icon_arrow_right_white)
        bindingView.ivShowLineArrow.setImageResource(R.mipmap.icon_arrow_right_white)
        bindingView.ivTimeLineDayArrow.setImageResource(R.mipmap.icon_arrow_right_white)
        bindingView.ivUpAndDownBack.setImageResource(R.mipmap.icon_arrow_right_white)
        bindingView.tvTitle.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.tvTheme.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.tvRemainingTime.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.tvChartPeriod.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.tvChartIndicator.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.tvShowLine.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.tvTimeLineDay.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.tvShowChartTime.setTextColor(UiUtil.getResColor(R.color.color_020))
        // tvWhiteMode stays color_f2f2 here while tvBlackMode becomes color_474, so the two
        // segment labels differ in colour only in this theme.
        bindingView.tvWhiteMode.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvBlackMode.setTextColor(UiUtil.getResColor(R.color.color_474))
        bindingView.tvUpAndDown.setTextColor(UiUtil.getResColor(R.color.color_020))
        // Value labels, such as the colour convention, the three price types and the language, use
        // the dimmer color_474_80 in this theme, while their row titles use color_020.
        bindingView.tvUpAndDownType.setTextColor(UiUtil.getResColor(R.color.color_474_80))
        bindingView.viewLine.setBackgroundResource(R.color.color_f2f2)
        bindingView.viewLine2.setBackgroundResource(R.color.color_f2f2)
        bindingView.ivTradeHint.setImageResource(R.mipmap.icon_trade_hint_white)
        bindingView.tvTradeHint.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.ivHandBackPrice.setImageResource(R.mipmap.icon_hand_back_price_white)
        bindingView.tvHandBackPrice.setTextColor(UiUtil.getResColor(R.color.color_474_80))
        bindingView.tvHandBackPriceHint.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.ivHandBackPriceBack.setImageResource(R.mipmap.icon_arrow_right_white)
        bindingView.ivTradePrice.setImageResource(R.mipmap.icon_trade_price_white)
        bindingView.tvTradePrice.setTextColor(UiUtil.getResColor(R.color.color_474_80))
        bindingView.tvTradePriceHint.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.ivTradePriceBack.setImageResource(R.mipmap.icon_arrow_right_white)
        bindingView.ivConditionPrice.setImageResource(R.mipmap.icon_condition_price_white)
        bindingView.tvConditionPrice.setTextColor(UiUtil.getResColor(R.color.color_474_80))
        bindingView.tvConditionPriceHint.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.ivConditionPriceBack.setImageResource(R.mipmap.icon_arrow_right_white)
        bindingView.ivSupPrice.setImageResource(R.mipmap.icon_sup_price_point_white)
        bindingView.tvSupPriceHint.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.ivSupPriceBack.setImageResource(R.mipmap.icon_arrow_right_white)
        bindingView.ivUpAndDownPrice.setImageResource(R.mipmap.icon_up_down_price_white)
        bindingView.tvUpAndDownPriceHint.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.ivUpAndDownPriceBack.setImageResource(R.mipmap.icon_arrow_right_white)
        bindingView.ivTradeNum.setImageResource(R.mipmap.icon_trade_num_white)
        bindingView.tvTradeNumHint.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.ivTradeNumBack.setImageResource(R.mipmap.icon_arrow_right_white)
        bindingView.ivMainContract.setImageResource(R.mipmap.icon_main_contract_white)
        bindingView.tvMainContract.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.ivLanguage.setImageResource(R.mipmap.icon_language_white)
        bindingView.tvLanguage.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.tvLanguageType.setTextColor(UiUtil.getResColor(R.color.color_474_80))
        bindingView.ivLanguageBack.setImageResource(R.mipmap.icon_arrow_right_white)
        bindingView.tvPositionBtnNum.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.ivPositionBtnNum.setImageResource(R.mipmap.icon_three_btn_white)

    }
}
