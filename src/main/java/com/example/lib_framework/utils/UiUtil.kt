package com.example.lib_framework.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.example.lib_framework.base.BaseApplication

object UiUtil {

    fun getResColor(@ColorRes id: Int): Int = ContextCompat.getColor(BaseApplication.context, id)

    fun getResString(context: Context, @StringRes id: Int): String = context.getString(id)

    fun getResDrawable(@DrawableRes id: Int): Drawable = ContextCompat.getDrawable(BaseApplication.context, id)!!
}
