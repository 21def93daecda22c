/*
 * Cache-directory helpers for locating folders, totalling their size as text and emptying them.
 */
package com.example.lib_framework.manager

import android.content.Context
import com.example.lib_framework.base.BaseApplication
import java.io.File
import java.text.DecimalFormat

/**
 * 缓存目录: 大小与清除
 */
object FileManager {

    fun getAppRootDir(): String = BaseApplication.context.cacheDir.absolutePath

    fun getImageDirectory(context: Context): File = File(context.cacheDir, "images").apply { mkdirs() }

    //各目录及外部缓存目录的总大小, 如 "0B", "12.5KB"; 目录相套时每个文件只计一次
    fun getTotalCacheSize(context: Context, dirs: List<String>): String {
        // Each path is walked recursively and only regular files count, so a missing path adds
        // nothing.
        val files = (dirs + listOfNotNull(context.externalCacheDir?.absolutePath)).flatMap { File(it).walk().filter(File::isFile).toList() }
        return formatSize(files.distinctBy { it.canonicalPath }.sumOf { it.length() })
    }

    //删除目录下的所有文件, 保留目录本身
    fun delAllFile(path: String) {
        // listFiles returns null for a missing or non-directory path, and then nothing is deleted.
        File(path).listFiles()?.forEach { it.deleteRecursively() }
    }

    private fun formatSize(bytes: Long): String {
        val units = listOf("B", "KB", "MB", "GB")
        var value = bytes.toDouble()
        var unit = 0
        // Divides by 1024 until the value is under 1024 or the unit is GB: 1536 bytes gives 1.5KB
        // and 1048576 gives 1MB; the decimal separator follows the default locale.
        while (value >= 1024 && unit < units.lastIndex) {
            value /= 1024
            unit++
        }
        return DecimalFormat("0.##").format(value) + units[unit]
    }
}
