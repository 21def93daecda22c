/*
 * Key-value access to MMKV's default instance: typed puts, getters that fall back to a caller
 * default, and a Gson list reader.
 */
package com.example.lib_common.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV

/**
 * 本地存储
 */
object SpUtils {

    /**
     * Looked up on each access, so MMKV.initialize must run before the first use.
     */
    val mkv: MMKV get() = MMKV.defaultMMKV()

    val gson = Gson()

    fun put(key: String, value: Any) {
        // Only String, Boolean and Int get written; a Long or any other type is dropped silently.
        when (value) {
            is String -> mkv.encode(key, value)
            is Boolean -> mkv.encode(key, value)
            is Int -> mkv.encode(key, value)
        }
    }

    fun getString(key: String, default: String): String = mkv.decodeString(key) ?: default

    fun getBoolean(key: String, default: Boolean = false): Boolean = mkv.decodeBool(key, default)

    fun getInt(key: String, default: Int): Int = mkv.decodeInt(key, default)

    inline fun <reified T> getList(key: String): MutableList<T> {
        // A missing key yields a new empty list.
        val json = mkv.decodeString(key) ?: return mutableListOf()
        return gson.fromJson(json, object : TypeToken<MutableList<T>>() {}.type)
    }
}
