/*
 * Binds the left column of the trade list, showing each execution's contract code in a colour
 * chosen by theme. Only "whiteUIMode" gives color_020; anything else gives color_ccc. updateUIMode
 * rereads the theme from SpUtils and redraws every row.
 */
package com.example.lib_main.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.module.TradeExecutionBean
import com.example.lib_framework.utils.UiUtil.getResColor
import com.example.lib_main.R

class TradeTransactionLeftAdapter :
 BaseQuickAdapter<TradeExecutionBean, BaseViewHolder>(layoutResId = R.layout.adapter_trade_list_left) {
 private var uiMode:String = SpUtils.getString("uiModel", "nightUIMode")
 override fun convert(
  holder: BaseViewHolder,
  item: TradeExecutionBean
 ) {
  val tvTitle = holder.getView<TextView>(R.id.tv_title)
  when(uiMode){
   "whiteUIMode" -> {
    tvTitle.setTextColor(getResColor(R.color.color_020))
   }
   else -> {
    tvTitle.setTextColor(getResColor(R.color.color_ccc))
   }
  }
  tvTitle.text = item.contractCode
 }
  fun updateUIMode(){
   uiMode = SpUtils.getString("uiModel", "nightUIMode")
   notifyDataSetChanged()
  }
 }
