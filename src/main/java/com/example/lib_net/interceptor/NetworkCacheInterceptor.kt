/*
 * Network interceptor that adds a public max-age header to responses lacking Cache-Control.
 */
package com.example.lib_net.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 服务端未给缓存策略的响应, 缓存 maxAge 秒
 */
class NetworkCacheInterceptor(private val maxAge: Int) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.header("Cache-Control") != null) {
            return response
        }
        // With maxAge 60 the header becomes "public, max-age=60".
        return response.newBuilder().header("Cache-Control", "public, max-age=$maxAge").build()
    }
}
