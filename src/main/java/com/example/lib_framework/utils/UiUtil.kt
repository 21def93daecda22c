package com.example.lib_framework.utils

import android.content.Context
import androidx.annotation.StringRes

object UiUtil {

    fun getResString(context: Context, @StringRes id: Int): String = context.getString(id)
}
