/*
 * One shared Gson instance, built once with default settings.
 */
package com.example.lib_net.utils

import com.google.gson.Gson

object GsonUtil {

    val gson = Gson()
}
