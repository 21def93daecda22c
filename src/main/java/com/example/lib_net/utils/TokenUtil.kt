/*
 * Hashes a time string to its 32-character lowercase hex MD5 digest.
 */
package com.example.lib_net.utils

import java.security.MessageDigest

object TokenUtil {

    //请求令牌: 时间戳(秒)的 MD5
    fun getToken(time: String): String =
        MessageDigest.getInstance("MD5").digest(time.toByteArray()).joinToString("") { "%02x".format(it) }
}
