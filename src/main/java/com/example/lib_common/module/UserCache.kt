/*
 * Session and settings values kept in MMKV through SpUtils under fixed keys. Properties read the
 * store on every access, and each put writes at once, so nothing is held in memory. Unset strings
 * read as empty, and currency reads as TOTALBase.
 */
package com.example.lib_common.module

import com.example.lib_common.utils.SpUtils

/**
 * 用户会话信息
 */
object UserCache {

    private const val KEY_REQ_ID = "reqId"
    private const val KEY_TOKEN = "token"
    private const val KEY_ACCOUNT_ID = "accountId"
    private const val KEY_ACCOUNT = "account"
    private const val KEY_PASSWORD = "password"
    private const val KEY_VER = "ver"
    private const val KEY_SERVER = "server"
    private const val KEY_WEB_STOCK_SERVER = "webStockServer"
    private const val KEY_CURRENCY = "currency"

    //ws会话id
    val reqId: String
        @JvmName("reqIdValue") get() = SpUtils.getString(KEY_REQ_ID, "")

    fun getReqId() = reqId

    fun putReqId(id: String) = SpUtils.put(KEY_REQ_ID, id)

    val token: String get() = SpUtils.getString(KEY_TOKEN, "")

    fun putToken(token: String) = SpUtils.put(KEY_TOKEN, token)

    //登录账号
    val accountId: String
        @JvmName("accountIdValue") get() = SpUtils.getString(KEY_ACCOUNT_ID, "")

    fun getAccountId() = accountId

    fun putAccountId(accountId: String) = SpUtils.put(KEY_ACCOUNT_ID, accountId)

    //用户名
    fun putAccount(account: String) = SpUtils.put(KEY_ACCOUNT, account)

    fun putPassword(password: String) = SpUtils.put(KEY_PASSWORD, password)

    //应用版本
    val ver: String get() = SpUtils.getString(KEY_VER, "")

    fun putVer(ver: String) = SpUtils.put(KEY_VER, ver)

    /**
     * Stored as an Int, so it has to be read back with SpUtils.getInt.
     */
    fun putServer(type: Int) = SpUtils.put(KEY_SERVER, type)

    fun putWebStockServer(url: String) = SpUtils.put(KEY_WEB_STOCK_SERVER, url)

    //资金币种, SubscribeData.fundList 的键
    val currency: String get() = SpUtils.getString(KEY_CURRENCY, "TOTALBase")

    fun putCurrency(currency: String) = SpUtils.put(KEY_CURRENCY, currency)

    fun clearUserInfo() {
        // Only these four keys are removed; accountId, ver, server, webStockServer and currency
        // stay stored.
        listOf(KEY_TOKEN, KEY_REQ_ID, KEY_ACCOUNT, KEY_PASSWORD).forEach { SpUtils.mkv.removeValueForKey(it) }
    }
}
