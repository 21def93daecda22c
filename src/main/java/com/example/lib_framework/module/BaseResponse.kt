package com.example.lib_framework.module

/**
 * 接口返回: code 为 SUCCESS 时 data 有效
 */
class BaseResponse<T>(val code: Int, val msg: String?, val data: T) {

    companion object {
        /**
         * Compare code with these constants; UN_LOGIN is a failure that needs a new sign-in.
         */
        const val SUCCESS = 0

        //未登录或登录失效
        const val UN_LOGIN = -1001
    }
}
