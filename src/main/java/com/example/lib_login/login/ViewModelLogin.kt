/*
 * Sends a login request through the inherited launchFlow helper and publishes the server's string
 * result in loginLiveData. The request body is a JSON object holding the account, password, login
 * flag and fixed trade_ip and trade_port values. Both error callbacks run the default handling
 * first and then set the LiveData to null, so observers tell failure apart by a null value.
 */
package com.example.lib_login.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSONObject
import com.example.lib_net.callback.IApiErrorCallback
import com.example.lib_net.manager.ApiManager
import com.example.lib_net.viewmoudel.BaseViewModel

class ViewModelLogin : BaseViewModel() {
    val loginLiveData = MutableLiveData<String>()
    /**
     * Returns the loginLiveData field itself, so every call hands back the same instance and an
     * existing observer also receives the results of later calls.
     */
    fun login(account: String, password: String, login: Int,showLoading: (Boolean) -> Unit): LiveData<String> {
        launchFlow(
            error = object : IApiErrorCallback {
                override fun onError(code: Int?, error: String?) {
                    super.onError(code, error)
                    // Null is the failure signal, so observers must null-check even though the
                    // type parameter is a non-null String.
                    loginLiveData.value = null
                }
                override fun onLoginFail(code: Int?, error: String?) {
                    super.onLoginFail(code, error)
                    loginLiveData.value = null
                }
            },
            api = {
                val params = JSONObject()
                params["account"] = account
                params["password"] = password
                params["login"] = login
                params["trade_ip"] = "203.0.113.10"
                params["trade_port"] = "8383"
                ApiManager.api.login(params)
            },
            showLoading = showLoading,
            success = {
                loginLiveData.value = it
            }
        )
        return loginLiveData
    }

}
