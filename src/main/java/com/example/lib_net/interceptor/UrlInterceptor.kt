/*
 * Points requests marked with a netType header at the trading or chart host, removing the header
 * first.
 */
package com.example.lib_net.interceptor

import com.example.lib_net.manager.NetType
import com.example.lib_net.manager.UrlManager
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 按请求头 netType 选择服务地址: 交易服务或图表服务
 */
class UrlInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val netType = request.header("netType") ?: return chain.proceed(request)
        val builder = request.newBuilder().removeHeader("netType")
        val host = when (netType) {
            NetType.SERVER.type -> UrlManager.apiHost
            NetType.CHART.type -> UrlManager.chartHost
            else -> null
        }
        if (host != null) {
            val base = host.toHttpUrl()
            // Only scheme, host and port are taken from the base; the request's path and query
            // stay.
            builder.url(request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build())
        }
        return chain.proceed(builder.build())
    }
}
