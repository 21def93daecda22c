/*
 * Binds each tick of a trade feed into one row showing traded volume, last price, an open, close
 * or trade label, time, and change from the previous close. The theme and the rise/fall colour
 * setting are read from SpUtils when the adapter is created and reread by the update methods.
 * setData must supply contract info before rows are bound, because convert writes nothing while it
 * is null.
 */
package com.example.lib_main.adapter

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.ext.formatPrice
import com.example.lib_framework.ext.getDateYMDHMS
import com.example.lib_framework.helper.ExecuteType
import com.example.lib_framework.module.StockBean
import com.example.lib_framework.module.TickBean
import com.example.lib_framework.utils.UiUtil.getResColor
import com.example.lib_framework.utils.UiUtil.getResString
import com.example.lib_main.R
import com.example.lib_main.databinding.AdapterTradeExecutionBinding
import java.math.BigDecimal

class TradeExecutionAdapter : BaseQuickAdapter<TickBean.Tick, BaseViewHolder>(R.layout.adapter_trade_execution) {

 /**
  * Contract whose pre_close_price is the reference for the price colour and for the change column;
  * it is set only through setData.
  */
 private var contractInfoBean: StockBean.Data? = null
 private var uiMode: String = SpUtils.getString("uiModel", "nightUIMode")
 private var risesAndFallsMode = SpUtils.getString("risesAndFallsModel", "red_rises_and_green_falls")

 override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
  // Attaches a data binding to each new row view so that holder.getBinding in convert finds the
  // generated binding.
  DataBindingUtil.bind<ViewDataBinding>(viewHolder.itemView)
 }

 override fun convert(
  holder: BaseViewHolder,
  item: TickBean.Tick
 ) {
  // With no contract info no field is written, so a recycled row keeps whatever it showed before.
  contractInfoBean ?: return
  val binding = holder.getBinding<AdapterTradeExecutionBinding>()
  // Only "whiteUIMode" selects color_020; any other stored value, including the "nightUIMode"
  // default, uses color_f2f2.
  when(uiMode){
   "whiteUIMode" -> {
    binding?.tvExecuteTime?.setTextColor(getResColor(R.color.color_020))
    binding?.tvExecuteLot?.setTextColor(getResColor(R.color.color_020))
    binding?.tvKaiPing?.setTextColor(getResColor(R.color.color_020))
    binding?.tvLimitDownPrice?.setTextColor(getResColor(R.color.color_020))
   }
   else -> {
    binding?.tvExecuteTime?.setTextColor(getResColor(R.color.color_f2f2))
    binding?.tvExecuteLot?.setTextColor(getResColor(R.color.color_f2f2))
    binding?.tvKaiPing?.setTextColor(getResColor(R.color.color_f2f2))
    binding?.tvLimitDownPrice?.setTextColor(getResColor(R.color.color_f2f2))
   }
  }
  binding?.tvExecuteLot?.text = item.lastQty//成交量
  binding?.tvOpenPrice?.apply {
   text = item.lastPrice.formatPrice()
   // Example: a last price of 101 against a pre_close_price of 100 is a rise, so
   // red_rises_and_green_falls gives up_color and any other mode gives down_color; 100 against 100
   // gives equal_color.
   if (item.lastPrice.toDouble() > contractInfoBean!!.pre_close_price!!.toDouble()) {
    // 价格上涨
    if (risesAndFallsMode == "red_rises_and_green_falls"){
     setTextColor(getResColor(R.color.up_color))
    }else{
     setTextColor(getResColor(R.color.down_color))
    }
   } else if (item.lastPrice.toDouble() < contractInfoBean!!.pre_close_price!!.toDouble()) {
    // 价格下降
    if (risesAndFallsMode == "red_rises_and_green_falls"){
     setTextColor(getResColor(R.color.down_color))
    }else{
     setTextColor(getResColor(R.color.up_color))
    }
   } else {
    // 价格不变
    setTextColor(getResColor(R.color.equal_color))
   }
  }//成交价格
  //开平
  if (item.bidPrice.isNotEmpty() && item.askPrice.isNotEmpty()) {
   binding?.tvKaiPing?.text =
    if (item.executeType == ExecuteType.CLOSE.type) {//平仓
     // As for opens and plain trades, the ask is tested first: the bid is below it, so a bid
     // test first would take every trade at the ask too.
     if (item.lastPrice.toDouble() >= item.askPrice.toDouble()) {//（大于等于卖一价 为空）
      getResString(context, R.string.s_market_close_sell)
     } else if (item.lastPrice.toDouble() >= item.bidPrice.toDouble()) {//（大于等于买一价 为多）
      getResString(context, R.string.s_market_close_buy)
     } else {
      getResString(context, R.string.s_market_close_all)
     }
    } else if (item.executeType == ExecuteType.OPEN.type) {//开仓
     // Example with ask 101 and bid 100: a last price of 101 gives s_market_open_buy, 100.5 gives
     // s_market_open_sell, and 99 gives s_market_open_all.
     if (item.lastPrice.toDouble() >= item.askPrice.toDouble()) {//（大于等于卖一价 为多）
      getResString(context, R.string.s_market_open_buy)
     } else if (item.lastPrice.toDouble() >= item.bidPrice.toDouble()) {//（大于等于买一价 为空）
      getResString(context, R.string.s_market_open_sell)
     } else {
      getResString(context, R.string.s_market_open_all)
     }
    } else {//交易
     if (item.lastPrice.toDouble() >= item.askPrice.toDouble()) {//（大于等于卖一价 为多）
      getResString(context, R.string.s_handoff_buy)
     } else if (item.lastPrice.toDouble() >= item.bidPrice.toDouble()) {//（大于等于买一价 为空）
      getResString(context, R.string.s_handoff_sell)
     } else {
      getResString(context, R.string.s_handoff)
     }
    }
  }
  binding?.tvExecuteTime?.text = getDateYMDHMS(item.tickTime)//成交时间
  if (contractInfoBean?.pre_settlement_price != null && item.lastPrice != null) {
   // The change is computed in BigDecimal, so 101.5 minus 100 gives exactly 1.5, which formatPrice
   // then renders.
   val priceChange =
    BigDecimal(item.lastPrice).subtract(BigDecimal(this.contractInfoBean?.pre_close_price))
   val price: String = priceChange.toString().formatPrice()
   binding?.tvLimitDownPrice?.text = price
  }
 }

 fun setData(contractInfoBean: StockBean.Data?) {
  this.contractInfoBean = contractInfoBean
 }


 fun updateUIMode(){
  uiMode = SpUtils.getString("uiModel", "nightUIMode")
  // Rebinds every row so that the new theme colours apply at once.
  notifyDataSetChanged()
 }
 fun updateRisesAndFallsMode(){
  // This only stores the setting, so rows pick it up the next time they are bound.
  risesAndFallsMode = SpUtils.getString("risesAndFallsModel", "red_rises_and_green_falls")
 }

}
