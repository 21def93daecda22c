/*
 * Returns this app's installed versionName, or an empty string when it is null.
 */
package com.example.lib_framework.manager

import android.content.Context

object AppManager {

    fun getAppVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
