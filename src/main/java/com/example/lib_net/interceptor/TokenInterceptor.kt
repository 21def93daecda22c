/*
 * Adds a JSON X-API-TOKEN header holding the time in seconds, its token, the account, the app
 * version and the session id.
 */
package com.example.lib_net.interceptor

import com.alibaba.fastjson.JSONObject
import com.example.lib_common.module.UserCache
import com.example.lib_net.utils.TokenUtil
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 为请求加上 X-API-TOKEN: 时间, 令牌, 账号, 版本和 ws 会话 id
 */
class TokenInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // A request that already carries the header is passed on untouched, so the header is never
        // added twice.
        if (request.header("X-API-TOKEN") != null) {
            return chain.proceed(request)
        }
        val time = (System.currentTimeMillis() / 1000).toString()
        val jsonObject = JSONObject()
        jsonObject["time"] = time
        jsonObject["token"] = TokenUtil.getToken(time)
        jsonObject["account"] = UserCache.accountId
        jsonObject["Android"] = UserCache.ver
        // The id is left out until a session id exists.
        if (UserCache.reqId.isNotEmpty()) {
            jsonObject["id"] = UserCache.reqId
        }
        return chain.proceed(request.newBuilder().addHeader("X-API-TOKEN", jsonObject.toJSONString()).build())
    }
}
