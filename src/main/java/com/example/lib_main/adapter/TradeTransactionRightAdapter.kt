/*
 * Binds the right-hand columns of an executed-trade row: open or close label, buy or sell side,
 * price, volume, fee, closing profit and time. All value texts take the theme colour first, and
 * only the side label gets its own colour. The theme is read from SpUtils at creation;
 * updateUIMode rereads it and redraws every row.
 */
package com.example.lib_main.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.ext.formatPrice
import com.example.lib_framework.ext.formatPrice2
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.helper.TradeType
import com.example.lib_framework.module.TradeExecutionBean
import com.example.lib_framework.utils.UiUtil.getResColor
import com.example.lib_framework.utils.UiUtil.getResString
import com.example.lib_main.R
import java.math.BigDecimal

class TradeTransactionRightAdapter :
 BaseQuickAdapter<TradeExecutionBean, BaseViewHolder>(layoutResId = R.layout.adapter_trade_transaction_right) {
  private var uiMode:String = SpUtils.getString("uiModel", "nightUIMode")
 override fun convert(
  holder: BaseViewHolder,
  item: TradeExecutionBean
 ) {
  val tvKaiPing = holder.getView<TextView>(R.id.tv_kai_ping)//开仓And平仓
  val tvDeal = holder.getView<TextView>(R.id.tv_deal)//交易
  val tvTransactionPrice = holder.getView<TextView>(R.id.tv_transaction_price)//交易价格
  val tvTradeVolume = holder.getView<TextView>(R.id.tv_trade_volume)//交易量
  val tvHandlingFee = holder.getView<TextView>(R.id.s_handling_fee)//手续费
  val tvCloseOutProfitsAndLosses =
   holder.getView<TextView>(R.id.tv_close_out_profits_and_losses)//平仓盈亏
  val tvTimeOfTransaction =
   holder.getView<TextView>(R.id.tv_time_of_transaction)//交易时间


  // Only "whiteUIMode" selects color_020; any other stored value, including the default, selects
  // color_ccc.
  when(uiMode){
   "whiteUIMode" -> {
    tvKaiPing.setTextColor(getResColor(R.color.color_020))//开仓And平仓
    tvTransactionPrice.setTextColor(getResColor(R.color.color_020))//交易价格
    tvTradeVolume.setTextColor(getResColor(R.color.color_020))//交易量
    tvHandlingFee.setTextColor(getResColor(R.color.color_020))//手续费
    tvCloseOutProfitsAndLosses.setTextColor(getResColor(R.color.color_020))//平仓盈亏
    tvTimeOfTransaction.setTextColor(getResColor(R.color.color_020))//交易时间
   }
   else -> {
    tvKaiPing.setTextColor(getResColor(R.color.color_ccc))//开仓And平仓
    tvTransactionPrice.setTextColor(getResColor(R.color.color_ccc))//交易价格
    tvTradeVolume.setTextColor(getResColor(R.color.color_ccc))//交易量
    tvHandlingFee.setTextColor(getResColor(R.color.color_ccc))//手续费
    tvCloseOutProfitsAndLosses.setTextColor(getResColor(R.color.color_ccc))//平仓盈亏
    tvTimeOfTransaction.setTextColor(getResColor(R.color.color_ccc))//交易时间
   }
  }

  // Any executeType other than TradeType.OPEN is shown as a closing trade.
  tvKaiPing.text = if (item.executeType == TradeType.OPEN.type){
   getResString(context, R.string.s_opening_a_position)//开仓
  }else{
   getResString(context, R.string.s_close_a_position)//平仓
  }
  //（买）
  if (item.side == SideType.BUY_LIMIT.type || item.side == SideType.BUY_MARKET.type) {
   tvDeal.text = getResString(context, R.string.s_buy_tx)
   tvDeal.setTextColor(getResColor(R.color.color_c145))
  }else{
   //（卖）
   tvDeal.text = getResString(context, R.string.s_sell_tx)
   tvDeal.setTextColor(getResColor(R.color.color_4faa))
  }

  // The values are parsed into BigDecimal so that the fee product below is exact before
  // formatting.
  val executeLot = BigDecimal(item.executeLot)//执行量
  val commission = BigDecimal(item.commission)//手续费

  tvTransactionPrice.text = item.executePrice.formatPrice()//交易价格
  tvTradeVolume.text = item.executeLot//交易量
  // executeTime is shown exactly as stored, unlike the tick list, which formats its time through
  // getDateYMDHMS.
  tvTimeOfTransaction.text = item.executeTime//交易时间
  tvCloseOutProfitsAndLosses.text = item.pl.formatPrice2()//平仓盈亏

  //手续费 =执行量 x 手续费
  val commissionAmount = executeLot.multiply(commission).toString().formatPrice2()
  tvHandlingFee.text = commissionAmount//手续费
 }

  fun updateUIMode(){
   // This only rereads the theme; notifyDataSetChanged then rebinds every row with the new
   // colours.
   uiMode = SpUtils.getString("uiModel", "nightUIMode")
   notifyDataSetChanged()
  }

 }
