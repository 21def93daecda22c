/*
 * Exposes the app cache directory path, re-read from the application context on every access.
 */
package com.example.lib_framework.utils

import com.example.lib_framework.base.BaseApplication

object FileUtil {

    //应用缓存目录
    val cachePath: String get() = BaseApplication.context.cacheDir.absolutePath
}
