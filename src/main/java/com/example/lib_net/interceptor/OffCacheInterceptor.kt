/*
 * When offline is set, forces every request to be answered from the HTTP cache.
 */
package com.example.lib_net.interceptor

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * offline 为 true 时只读缓存
 */
class OffCacheInterceptor(private val offline: Boolean) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!offline) {
            return chain.proceed(request)
        }
        // OkHttp answers a FORCE_CACHE request that has no cached copy with a 504 response.
        return chain.proceed(request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build())
    }
}
