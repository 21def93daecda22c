/*
 * Attached list popup for choosing a settlement currency from a list that mixes group title rows
 * with currency rows. A click on a currency row marks it as the only selected bean, redraws the
 * list, reports the position and bean, then closes; title rows ignore clicks. The popup works on
 * the caller's list itself, so the sel flags it sets remain on the caller's beans.
 */
package com.example.lib_main.weights

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.lib_framework.module.CurrencyBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.lxj.xpopup.core.AttachPopupView

/**
 * 结算币种选择: 组的标题行不可选, 点击其他行回调并关闭
 */
class SelCurrencyPopup(context: Context) : AttachPopupView(context) {

    private var list: MutableList<CurrencyBean> = mutableListOf()
    private var clickListener: ((position: Int, item: CurrencyBean) -> Unit)? = null

    private val adapter = object : BaseQuickAdapter<CurrencyBean, BaseViewHolder>(R.layout.adapter_currency) {
        override fun convert(holder: BaseViewHolder, item: CurrencyBean) {
            // Title rows show their group title in their own color; other rows show enName,
            // colored by whether sel is set.
            holder.setText(R.id.tv_title, if (item.isTitle) item.title else item.enName)
            holder.setTextColor(
                R.id.tv_title,
                UiUtil.getResColor(if (item.isTitle) R.color.color_9a9a else if (item.sel) R.color.color_418 else R.color.color_f2f2)
            )
        }
    }

    override fun getImplLayoutId(): Int = R.layout.popup_currency_sel

    override fun onCreate() {
        super.onCreate()
        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rv.adapter = adapter
        adapter.setList(list)
        adapter.setOnItemClickListener { _, _, position ->
            val item = list[position]
            if (item.isTitle) return@setOnItemClickListener
            // Compared by identity, so exactly one bean ends up selected even if two beans are
            // equal.
            list.forEach { it.sel = it === item }
            adapter.setList(list)
            clickListener?.invoke(position, item)
            dismiss()
        }
    }

    fun setData(list: MutableList<CurrencyBean>) {
        this.list = list
        adapter.setList(list)
    }

    fun setClickListener(listener: (position: Int, item: CurrencyBean) -> Unit) {
        clickListener = listener
    }
}
