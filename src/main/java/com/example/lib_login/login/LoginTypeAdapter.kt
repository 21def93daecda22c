/*
 * Binds each LoginTypeBean to an adapter_login_type row, showing its type text in tv_type, colored
 * color_038 when sel is true and color_020 otherwise. Which row is highlighted depends only on the
 * beans' sel flags.
 */
package com.example.lib_login.login

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.lib_framework.module.LoginTypeBean
import com.example.lib_login.R

class LoginTypeAdapter(list: MutableList<LoginTypeBean>) : BaseQuickAdapter<LoginTypeBean, BaseViewHolder>(
    R.layout.adapter_login_type, list
) {

    override fun convert(holder: BaseViewHolder, item: LoginTypeBean) {
        val tvType = holder.getView<TextView>(R.id.tv_type)
        tvType.text = item.type
        val color = if (item.sel) {
            R.color.color_038
        } else {
            R.color.color_020
        }
        tvType.setTextColor(context.getColor(color))

    }
}
