/*
 * Binds the right-hand columns of a position row: side, floating profit and loss, spread, lot
 * count, currency, last price, average opening price and a margin total. Each bind first paints
 * every value text in the theme colour. It then overrides the side label, and the profit and
 * spread texts, according to their sign. The theme is read from SpUtils at creation. updateUIMode
 * rereads it along with the rise/fall setting and redraws every row.
 */
package com.example.lib_main.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.ext.formatPrice
import com.example.lib_framework.ext.formatPrice2
import com.example.lib_framework.ext.gone
import com.example.lib_framework.ext.visible
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.module.PositionDetail
import com.example.lib_framework.utils.UiUtil.getResColor
import com.example.lib_framework.utils.UiUtil.getResString
import com.example.lib_main.R
import java.math.BigDecimal

class TradePositionRightAdapter :
 BaseQuickAdapter<PositionDetail, BaseViewHolder>(layoutResId = R.layout.adapter_trade_position_right) {
 private var uiMode:String = SpUtils.getString("uiModel", "nightUIMode")
 private var risesAndFallsMode = SpUtils.getString("risesAndFallsModel", "red_rises_and_green_falls")
 override fun convert(holder: BaseViewHolder, item: PositionDetail) {
  val tvDeal = holder.getView<TextView>(R.id.tv_deal)//交易
  val tvFloatingProfitAndLoss =
   holder.getView<TextView>(R.id.tv_floating_profit_and_loss)//浮动盈亏
  val tvAmount = holder.getView<TextView>(R.id.tv_amount)//数量
  val tvCurrency = holder.getView<TextView>(R.id.tv_currency)//交易货币
  val tvProfitSpread = holder.getView<TextView>(R.id.tv_profit_spread)
  val tvLastPrice = holder.getView<TextView>(R.id.tv_last_price)//最新价格
  val tvAverageOpeningPrice = holder.getView<TextView>(R.id.tv_average_opening_price)//平均开仓价
  val tvMargin = holder.getView<TextView>(R.id.tv_margin)
  val viewPlaceholder = holder.getView<View>(R.id.view_placeholder)

  // Lots and margin are parsed into BigDecimal so that their product below carries no
  // floating-point rounding.
  val openLot = BigDecimal(item.openLot)//持仓量
  val margin = BigDecimal(item.margin)//保证金


  tvFloatingProfitAndLoss.text = item.floatingProfitAndLoss.formatPrice2()//浮动盈亏
  tvProfitSpread.text = item.spread.formatPrice()//点差盈亏
  // This matches the left position list, which toggles its placeholder on the same isSel flag, so
  // that paired rows show or hide together.
  if (item.isSel){
   viewPlaceholder.visible()
  }else{
   viewPlaceholder.gone()
  }
  // Only "whiteUIMode" gives color_020; every other value gives color_ccc. The sign checks below
  // may then replace the colour for the profit and spread texts.
  when(uiMode){
   "whiteUIMode" -> {
    tvFloatingProfitAndLoss.setTextColor(getResColor(R.color.color_020))//浮动盈亏
    tvAmount.setTextColor(getResColor(R.color.color_020))//数量
    tvCurrency.setTextColor(getResColor(R.color.color_020))//交易货币
    tvProfitSpread.setTextColor(getResColor(R.color.color_020))//点差盈亏
    tvLastPrice.setTextColor(getResColor(R.color.color_020))//最新价格
    tvAverageOpeningPrice.setTextColor(getResColor(R.color.color_020))//平均开仓价
    tvMargin.setTextColor(getResColor(R.color.color_020))//保证金
   }
   else -> {
    tvFloatingProfitAndLoss.setTextColor(getResColor(R.color.color_ccc))//浮动盈亏
    tvAmount.setTextColor(getResColor(R.color.color_ccc))//数量
    tvCurrency.setTextColor(getResColor(R.color.color_ccc))//交易货币
    tvProfitSpread.setTextColor(getResColor(R.color.color_ccc))//点差盈亏
    tvLastPrice.setTextColor(getResColor(R.color.color_ccc))//最新价格
    tvAverageOpeningPrice.setTextColor(getResColor(R.color.color_ccc))//平均开仓价
    tvMargin.setTextColor(getResColor(R.color.color_ccc))//保证金
   }
  }

  //（做多 买）
  when (item.side) {
   SideType.BUY_MARKET.type,
   SideType.BUY_LIMIT.type -> {
    tvDeal.text = getResString(tvDeal.context, R.string.s_buy_tx)
    tvDeal.setTextColor(getResColor(R.color.color_c145))
   }
   else -> {//（做空 卖）
    tvDeal.text = getResString(tvDeal.context, R.string.s_sell_tx)
    tvDeal.setTextColor(getResColor(R.color.color_4faa))
   }
  }
  // Zero profit keeps the theme colour set above, and zero spread takes it again.
  if (item.floatingProfitAndLoss.toDouble() > 0.0){//浮动盈亏 正 红
   tvFloatingProfitAndLoss.setTextColor(getResColor(R.color.color_c145))
  }else{
   if (item.floatingProfitAndLoss.toDouble() < 0.0){//浮动盈亏 负 绿
    tvFloatingProfitAndLoss.setTextColor(getResColor(R.color.color_4faa))
   }
  }
  // Example: a spread of 2.5 gives color_c145, -2.5 gives color_4faa, and 0 restores the theme
  // colour chosen from uiMode.
  if (item.spread.toDouble() > 0.0){
   tvProfitSpread.setTextColor(getResColor(R.color.color_c145))
  }else{
   if (item.spread.toDouble() < 0.0){
    tvProfitSpread.setTextColor(getResColor(R.color.color_4faa))
   }else{
    tvProfitSpread.setTextColor(getResColor(if (uiMode == "whiteUIMode") R.color.color_020 else R.color.color_ccc))
   }
  }

  tvAmount.text = item.openLot//持仓量
  tvCurrency.text = item.currencyName//交易货币
  tvLastPrice.text = item.lastPrice.formatPrice()//最新价格
  tvAverageOpeningPrice.text = item.openPrice.formatPrice()//平均开仓价
  //保证金 = 持仓量 x 保证金
  val commissionOpening = openLot.multiply(margin).toString().formatPrice2()
  tvMargin.text = commissionOpening

 }

  fun updateUIMode(){
   uiMode = SpUtils.getString("uiModel", "nightUIMode")
   risesAndFallsMode = SpUtils.getString("risesAndFallsModel", "red_rises_and_green_falls")
   notifyDataSetChanged()
  }
}
