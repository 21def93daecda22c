/*
 * Builds the side drawer's rows at creation from DrawerDataProvide, picking the white or night
 * item set and colors from the saved UI mode. Each row reports its index to the listener. The
 * clear-cache row keeps the drawer open and shows a size that setCacheSize can supply before or
 * after creation.
 */
package com.example.lib_main.weights

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.data.DrawerDataProvide
import com.lxj.xpopup.core.DrawerPopupView

/**
 * 侧边菜单: 按主题列出 DrawerDataProvide 的各项, 点击回调其位置; 清除缓存一项显示缓存大小
 */
class DrawerPopup(context: Context) : DrawerPopupView(context) {

    private var clickListener: OnClickListener? = null

    private var cacheSize = ""

    private lateinit var tvCacheSize: TextView

    override fun getImplLayoutId(): Int = R.layout.popup_drawer

    override fun onCreate() {
        super.onCreate()
        // Any saved value other than "whiteUIMode", including a missing one, gives the night look.
        val white = SpUtils.getString("uiModel", "nightUIMode") == "whiteUIMode"
        val list = findViewById<LinearLayout>(R.id.ll_drawer)
        list.setBackgroundColor(UiUtil.getResColor(if (white) R.color.color_fbf else R.color.color_1f1f))
        val items = if (white) DrawerDataProvide.getWhiteData(context) else DrawerDataProvide.getNightData(context)
        items.forEachIndexed { position, item ->
            val row = LayoutInflater.from(context).inflate(R.layout.adapter_drawer, list, false)
            row.findViewById<ImageView>(R.id.iv_icon).setImageDrawable(item.icon)
            row.findViewById<TextView>(R.id.tv_title).apply {
                text = item.title
                setTextColor(UiUtil.getResColor(if (white) R.color.color_131 else R.color.color_e4bb))
            }
            if (position == CLEAR_CACHE) {
                // Kept so setCacheSize can update the text after creation.
                tvCacheSize = row.findViewById(R.id.tv_cache)
                tvCacheSize.text = cacheSize
            }
            row.onClick {
                clickListener?.click(position)
                // After a clear-cache click the drawer stays open; every other row closes it after
                // the callback.
                if (position != CLEAR_CACHE) dismiss()
            }
            list.addView(row)
        }
    }

    fun setCacheSize(size: String) {
        cacheSize = size
        // Before onCreate the row doesn't exist yet, so the value is only stored and applied when
        // the row is built.
        if (::tvCacheSize.isInitialized) tvCacheSize.text = size
    }

    fun setClickListener(listener: OnClickListener) {
        clickListener = listener
    }

    interface OnClickListener {
        fun click(position: Int)
    }

    companion object {
        private const val CLEAR_CACHE = 4
    }
}
