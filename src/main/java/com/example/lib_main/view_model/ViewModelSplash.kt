/*
 * Splash-screen view model that runs two requests through launchFlow and publishes their outcomes
 * on LiveData: checkVersion fills verLiveData, and logoutData receives the logout response. Each
 * error callback first runs the default IApiErrorCallback behaviour and then posts null, so
 * observers must treat a null value as failure.
 */
package com.example.lib_main.view_model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSONObject
import com.example.lib_framework.module.BaseBean
import com.example.lib_framework.module.VersionBean
import com.example.lib_framework.toast.ToastTool
import com.example.lib_net.callback.IApiErrorCallback
import com.example.lib_net.manager.ApiManager
import com.example.lib_net.viewmoudel.BaseViewModel

class ViewModelSplash : BaseViewModel(){
    /**
     * Holds the first entry of the version list, or null after an error or login failure; an empty
     * or null list leaves the previous value unchanged.
     */
    val verLiveData= MutableLiveData<VersionBean>()

    val logoutData= MutableLiveData<BaseBean>()

    fun checkVersion(showLoading:(isLoading:Boolean)->Unit): LiveData<VersionBean> {
        launchFlow(object :IApiErrorCallback{
            override fun onError(code: Int?, error: String?) {
                super.onError(code, error)
                verLiveData.value=null
            }

            override fun onLoginFail(code: Int?, error: String?) {
                super.onLoginFail(code, error)
                verLiveData.value=null
            }
        },{
            ApiManager.api.checkVersion()
        },showLoading,{
            if (!it.isNullOrEmpty()){
                verLiveData.value=it[0]
            }
        })
        // Returns the same shared LiveData on every call, so a caller can observe it once and see
        // each later result.
        return verLiveData
    }

    fun logout(showLoading:(isLoading:Boolean)->Unit){
        launchFlow(object :IApiErrorCallback{
            override fun onError(code: Int?, error: String?) {
                super.onError(code, error)
                logoutData.value=null
            }

            override fun onLoginFail(code: Int?, error: String?) {
                super.onLoginFail(code, error)
                logoutData.value=null
                ToastTool.showTips(error)
            }
        },{
            // logout is called with an empty JSON object.
            val map=JSONObject()
            ApiManager.api.logout(map)
        },showLoading,{
            logoutData.value=it
        })
    }

}
