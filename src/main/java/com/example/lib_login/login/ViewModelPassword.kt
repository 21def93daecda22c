/*
 * Runs two account requests through the inherited launchFlow helper. changePassword sends the old
 * and new passwords and publishes the BaseBean response in liveData; logout sends an empty JSON
 * body and publishes into logoutData. Each error callback calls the default handler first and then
 * writes null into its own LiveData, so observers detect failure by a null value.
 */
package com.example.lib_login.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSONObject
import com.example.lib_framework.module.BaseBean
import com.example.lib_framework.toast.ToastTool
import com.example.lib_net.callback.IApiErrorCallback
import com.example.lib_net.manager.ApiManager
import com.example.lib_net.viewmoudel.BaseViewModel

class ViewModelPassword : BaseViewModel() {
    /**
     * Holds the latest changePassword outcome; null means the request failed.
     */
    val liveData = MutableLiveData<BaseBean>()
    /**
     * Holds the latest logout outcome. It is never returned by logout, so callers must observe
     * this field directly.
     */
    val logoutData= MutableLiveData<BaseBean>()
    /**
     * Returns the shared liveData field, so repeated calls reuse one instance and earlier
     * observers also see later results.
     */
    fun changePassword(
        oldPassword: String,
        newPassword: String,
        showLoading: (Boolean) -> Unit
    ): LiveData<BaseBean> {
        launchFlow(
            error = object : IApiErrorCallback {
                override fun onError(code: Int?, error: String?) {
                    super.onError(code, error)
                    liveData.value = null
                }

                override fun onLoginFail(code: Int?, error: String?) {
                    super.onLoginFail(code, error)
                    liveData.value = null
                }
            },
            api = {
                val params = JSONObject()
                params["old_password"] = oldPassword
                params["new_password"] = newPassword
                ApiManager.api.changePassword(params)
            },
            showLoading = showLoading,
            success = {
                liveData.value = it
            }
        )
        return liveData
    }

    /**
     * Returns Unit, unlike changePassword, so results arrive only through logoutData.
     */
    fun logout(showLoading: (Boolean) -> Unit){
        launchFlow(
            error = object : IApiErrorCallback {
                override fun onError(code: Int?, error: String?) {
                    super.onError(code, error)
                    logoutData.value = null
                }
                override fun onLoginFail(code: Int?, error: String?) {
                    super.onLoginFail(code, error)
                    logoutData.value = null
                    // Only this callback shows the server's error text as a toast, after the
                    // default login-failure handling and after logoutData is cleared.
                    ToastTool.showTips(error)
                }
            },
            api = {
                val params = JSONObject()
                ApiManager.api.logout(params)
            },
            showLoading = showLoading,
            success = {
                logoutData.value = it
            }
        )

    }
}
