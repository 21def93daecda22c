/*
 * Lazily created singleton that reads strings from the SpUtils store; its constants hold the theme
 * key and the night default that the base pages check.
 */
package com.example.lib_framework.manager

import com.example.lib_common.utils.SpUtils

/**
 * 本地设置的读取, 与 SpUtils 同一存储
 */
class CacheManager private constructor() {

    fun getCacheString(key: String, default: String): String = SpUtils.getString(key, default)

    companion object {
        const val KEY_UI_MODE = "uiModel"
        const val DEFAULT_UI_MODE = "nightUIMode"

        val instance by lazy { CacheManager() }
    }
}
