/*
 * Binds the left column of the position list. Each row shows the contract code in the theme
 * colour, plus an up or down arrow. A placeholder view is shown or hidden from the item's isSel
 * flag. The theme is read from SpUtils at creation and again by updateUIMode, which redraws all
 * rows.
 */
package com.example.lib_main.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.ext.gone
import com.example.lib_framework.ext.visible
import com.example.lib_framework.module.PositionDetail
import com.example.lib_framework.utils.UiUtil.getResColor
import com.example.lib_main.R

class TradePositionLeftAdapter :
 BaseQuickAdapter<PositionDetail, BaseViewHolder>(layoutResId = R.layout.adapter_trade_position_list_left) {

   /**
    * Only "whiteUIMode" selects color_020 and the _white arrow icons; any other value uses
    * color_ccc and the plain icons.
    */
   private var uiMode:String = SpUtils.getString("uiModel", "nightUIMode")
  override fun convert(
   holder: BaseViewHolder,
   item: PositionDetail
  ) {
   val tvTitle = holder.getView<TextView>(R.id.tv_title)
   val ivIcon = holder.getView<ImageView>(R.id.iv_icon)
   val viewPlaceholder = holder.getView<View>(R.id.view_placeholder)
   tvTitle.text = item.contractCode
   when(uiMode){
    "whiteUIMode" -> {
     tvTitle.setTextColor(getResColor(R.color.color_020))
    }
    else -> {
     tvTitle.setTextColor(getResColor(R.color.color_ccc))
    }
   }

   // Selected rows show the top arrow and keep view_placeholder visible. TradePositionRightAdapter
   // reads the same isSel flag for its own placeholder.
   if (item.isSel){
    when(uiMode){
     "whiteUIMode" -> {
      ivIcon.setImageResource(R.mipmap.icon_arrow_top_white)
     }
     else -> {
      ivIcon.setImageResource(R.mipmap.icon_arrow_top)
     }
    }
    viewPlaceholder.visible()
   }else{
    when(uiMode){
     "whiteUIMode" -> {
      ivIcon.setImageResource(R.mipmap.icon_arrow_bottom_white)
     }
     else -> {
      ivIcon.setImageResource(R.mipmap.icon_arrow_bottom)
     }
    }
    viewPlaceholder.gone()
   }
  }

  fun updateUIMode(){
   uiMode = SpUtils.getString("uiModel", "nightUIMode")
   notifyDataSetChanged()
  }

 }
