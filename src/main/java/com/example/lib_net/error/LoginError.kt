/*
 * Socket login failure codes with their messages.
 */
package com.example.lib_net.error

/**
 * ws 登录失败码及提示
 */
enum class LoginError(val code: String, val msg: String) {
    UNKNOWN_ACCOUNT("1", "账号不存在"),
    WRONG_PASSWORD("2", "密码错误"),
    SERVER_TYPE("3", "该账号不能登录此服务器");

    companion object {
        /**
         * Unknown code "7" gives "登录失败 (7)"; null gives "登录失败 (null)".
         */
        fun getMsg(code: String?): String = values().find { it.code == code }?.msg ?: "登录失败 ($code)"
    }
}
