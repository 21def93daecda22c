/*
 * Request failure hooks whose empty defaults let callers override just one.
 */
package com.example.lib_net.callback

/**
 * 请求失败回调
 */
interface IApiErrorCallback {

    fun onError(code: Int?, error: String?) {}

    //未登录或登录失效
    fun onLoginFail(code: Int?, error: String?) {}
}
