/*
 * Turns resource ids and the codes of the helper enums into display text, colours and drawables,
 * and formats price-change ratios and volumes. Each name lookup is a when over an enum's type
 * codes that picks a string resource. Its else branch catches unmatched codes, so an unknown code
 * never throws but falls back to a default label such as limit price, day or day line. Colour and
 * drawable lookups use the application context, while string lookups resolve through the Context
 * the caller passes in.
 */
package com.example.lib_framework.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.example.lib_framework.R
import com.example.lib_framework.base.BaseApplication
import com.example.lib_framework.helper.ChartType
import com.example.lib_framework.helper.LanguageType
import com.example.lib_framework.helper.OrderStatus
import com.example.lib_framework.helper.OrderType
import com.example.lib_framework.helper.PriceType
import com.example.lib_framework.helper.ExpireType
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.helper.TradeType
import com.example.lib_framework.helper.TriggerType
import java.math.BigDecimal
import java.math.RoundingMode

object UiUtil {

    fun getResColor(@ColorRes id: Int): Int = ContextCompat.getColor(BaseApplication.context, id)

    /**
     * Unlike the colour and drawable helpers, this takes a Context, so the caller chooses which
     * context resolves the string.
     */
    fun getResString(context: Context, @StringRes id: Int): String = context.getString(id)

    /**
     * The !! throws a NullPointerException if ContextCompat returns null for the id.
     */
    fun getResDrawable(@DrawableRes id: Int): Drawable = ContextCompat.getDrawable(BaseApplication.context, id)!!

    //价格类型名称
    fun getPriceType(context: Context, type: Int): String = context.getString(
        when (type) {
            // Any code not matched by these branches, unknown ones included, falls to else and
            // shows the limit-price label.
            PriceType.OPPONENT_PRICE.type -> R.string.s_opponent
            PriceType.BUY_ONE_PRICE.type -> R.string.s_buy_one
            PriceType.SELL_ONE_PRICE.type -> R.string.s_sell_one
            PriceType.SUR_PRICE.type -> R.string.s_sur_price
            PriceType.MARKET_PRICE.type -> R.string.s_market_price
            PriceType.NEWEST_PRICE.type -> R.string.s_newest
            PriceType.SPEEDINESS_PRICE.type -> R.string.s_speediness
            PriceType.TRIGGER_PRICE.type -> R.string.s_trigger_price
            else -> R.string.s_limit_price
        }
    )

    //买卖方向名称
    fun getSideType(context: Context, side: Int): String = context.getString(
        if (side in listOf(SideType.BUY_MARKET.type, SideType.BUY_LIMIT.type, SideType.BUY.type)) R.string.s_buy else R.string.s_sell
    )

    //开平名称
    fun getTradeType(context: Context, type: Int): String = context.getString(
        when (type) {
            // Any code other than close or back hand, unknown ones included, is labelled as
            // opening a position.
            TradeType.CLOSE.type -> R.string.s_close_a_position
            TradeType.BACK.type -> R.string.s_back_hand
            else -> R.string.s_opening_a_position
        }
    )

    //订单类型名称
    fun getOrderType(context: Context, type: Int): String = context.getString(
        when (type) {
            // Unmatched codes default to the limit-price label, the same resource getPriceType
            // uses as its fallback.
            OrderType.MARKET.type -> R.string.s_market_price
            OrderType.TRAIL.type -> R.string.s_trail
            OrderType.TP_SL.type -> R.string.s_tp_sl
            else -> R.string.s_limit_price
        }
    )

    //触发类型名称
    fun getTriggerType(context: Context, type: Int): String = context.getString(
        if (type == TriggerType.SL.type) R.string.s_stop_loss else R.string.s_stop_profit
    )

    //有效期名称
    fun getExpireType(context: Context, type: Int): String = context.getString(
        when (type) {
            // Any code other than FOK, IOC or GTC shows the day label.
            ExpireType.FOK.type -> R.string.s_fok
            ExpireType.IOC.type -> R.string.s_ioc
            ExpireType.GTC.type -> R.string.s_gtc
            else -> R.string.s_day
        }
    )

    //相对 base 的涨跌幅, 如 1.25%
    fun formatChangeRatio(close: Float, base: Float): String {
        // Guards the division below, because a zero base would make BigDecimal.divide throw
        // ArithmeticException.
        if (base == 0f) return "0.00%"
        // Floats pass through toString so that BigDecimal sees the short decimal text, not the
        // binary expansion. Close 101.25 with base 100 gives 1.25 * 100 / 100 = 1.25%, and close
        // 99 with base 100 gives -1.00%. Scale 2 with HALF_UP rounds to two decimals.
        return BigDecimal(close.toString()).subtract(BigDecimal(base.toString())).multiply(BigDecimal(100))
            .divide(BigDecimal(base.toString()), 2, RoundingMode.HALF_UP).toPlainString() + "%"
    }

    //成交量
    fun formatVolume(v: Long): String = v.toString()

    //成交量, 图表轴上的浮点值取整后显示
    fun formatVolume(v: Float): String = formatVolume(v.toLong())

    //K线周期名称
    fun getChartType(context: Context, type: Int): String = context.getString(
        when (type) {
            // Any period not listed, unknown codes included, shows the day-line label.
            ChartType.S15.type -> R.string.s_15_second
            ChartType.M1.type -> R.string.s_1_minute
            ChartType.M3.type -> R.string.s_3_minute
            ChartType.M5.type -> R.string.s_5_minute
            ChartType.M10.type -> R.string.s_10_minute
            ChartType.M15.type -> R.string.s_15_minute
            ChartType.M30.type -> R.string.s_30_minute
            ChartType.H1.type -> R.string.s_1_hour
            ChartType.H2.type -> R.string.s_2_hour
            ChartType.H4.type -> R.string.s_4_hour
            ChartType.W1.type -> R.string.s_week_line
            ChartType.MN1.type -> R.string.s_month_line
            else -> R.string.s_day_line
        }
    )

    //委托状态名称, status 为 OrderStatus 的代码
    fun getOrderStatus(context: Context, status: String): String = context.getString(
        when (status) {
            // Matches on the status string; a status that matches no entry shows the
            // unknown-status label instead of failing.
            OrderStatus.SUBMIT.type -> R.string.s_order_status_submit
            OrderStatus.ACCEPT.type -> R.string.s_order_status_accept
            OrderStatus.TRIGGERING.type -> R.string.s_order_status_triggering
            OrderStatus.EXCTRIGGERING.type -> R.string.s_order_status_exc_triggering
            OrderStatus.QUEUED.type -> R.string.s_order_status_queued
            OrderStatus.PARTFINISHED.type -> R.string.s_order_status_part_finished
            OrderStatus.FINISHED.type -> R.string.s_order_status_finished
            OrderStatus.CANCELING.type -> R.string.s_order_status_canceling
            OrderStatus.MODIFYING.type -> R.string.s_order_status_modifying
            OrderStatus.CANCELED.type -> R.string.s_order_status_canceled
            OrderStatus.LEFTDELETED.type -> R.string.s_order_status_left_deleted
            OrderStatus.FAIL.type -> R.string.s_order_status_fail
            OrderStatus.DELETED.type -> R.string.s_order_status_deleted
            OrderStatus.SUPPENDED.type -> R.string.s_order_status_suppended
            OrderStatus.DELETEDFOREXPIRE.type -> R.string.s_order_status_deleted_for_expire
            else -> R.string.s_order_status_unknown
        }
    )

    //语言名称
    fun getLanguageType(context: Context, type: Int): String = context.getString(
        when (type) {
            // Unmatched codes, unknown ones included, show the simplified Chinese label.
            LanguageType.CHINESE_TRADITIONAL.type -> R.string.s_language_traditional
            LanguageType.ENGLISH.type -> R.string.s_language_english
            LanguageType.SPAIN.type -> R.string.s_language_spain
            else -> R.string.s_language_chinese
        }
    )
}
