/*
 * Wraps several API requests in the base class's launchFlow and publishes each parsed response
 * into a LiveData field that screens observe. Each call passes an error callback, the request
 * lambda, the caller's loading toggle and a success block, in that order. selFund, selFee and
 * selEarnest all write to the same baseLiveData, and logout reports failures by pushing null into
 * logoutData.
 */
package com.example.lib_main.view_model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSONObject
import com.example.lib_framework.module.BaseBean
import com.example.lib_framework.module.CurrencyRatioBean
import com.example.lib_framework.module.MainContractBean
import com.example.lib_framework.toast.ToastTool
import com.example.lib_net.callback.IApiErrorCallback
import com.example.lib_net.manager.ApiManager
import com.example.lib_net.viewmoudel.BaseViewModel

/**
 *@描述 首页ViewModel
 */
class ViewModelMain : BaseViewModel() {
    /**
     * Only getMainContract writes to this field.
     */
    val mainLiveData = MutableLiveData<List<MainContractBean>>()
    /**
     * Shared by selFund, selFee and selEarnest, so an observer of one request also receives the
     * others' responses and cannot tell them apart.
     */
    val baseLiveData = MutableLiveData<BaseBean>()


    val currencyData = MutableLiveData<CurrencyRatioBean>()

    /**
     * Returns the same baseLiveData instance on every call before the request finishes, so callers
     * must observe it rather than read its value at once.
     */
    fun selFund(showLoading: (Boolean) -> Unit): LiveData<BaseBean> {
        launchFlow(
            object : IApiErrorCallback {}, {
                ApiManager.api.selFund(JSONObject())
            }, showLoading, {
                // Assigning value instead of using postValue means this block must run on the main
                // thread.
                baseLiveData.value = it
            }
        )
        return baseLiveData
    }

    fun getCurrency(showLoading: (Boolean) -> Unit): LiveData<CurrencyRatioBean> {
        launchFlow(
            object : IApiErrorCallback {}, {
                ApiManager.api.getCurrentRatio()
            }, showLoading, {
                currencyData.value = it
            }
        )
        return currencyData
    }

    fun selFee(showLoading: (Boolean) -> Unit): LiveData<BaseBean> {
        launchFlow(
            object : IApiErrorCallback {}, {
                ApiManager.api.selFee(JSONObject())
            }, showLoading, {
                baseLiveData.value = it
            }
        )
        return baseLiveData
    }

    /**
     * The given jsonObject is sent unchanged as the request body.
     */
    fun selEarnest(
        jsonObject: JSONObject,
        showLoading: (Boolean) -> Unit
    ): LiveData<BaseBean> {
        launchFlow(
            object : IApiErrorCallback {}, {
                ApiManager.api.selEarnest(jsonObject)
            }, showLoading, {
                baseLiveData.value = it
            }
        )
        return baseLiveData
    }

    fun selVariety(showLoading: (Boolean) -> Unit) {
        launchFlow(
            object : IApiErrorCallback {}, {
                ApiManager.api.getInstrument()
            }, showLoading, {

            }
        )
    }

    fun selContract(jsonObject: JSONObject, showLoading: (Boolean) -> Unit) {
        launchFlow(
            object : IApiErrorCallback {}, {
                ApiManager.api.getContract(jsonObject)
            }, showLoading, {

            }
        )
    }

    fun getMainContract(showLoading: (Boolean) -> Unit) {
        launchFlow(
            object : IApiErrorCallback {}, {
                ApiManager.api.getMainContract()
            }, showLoading, {
                mainLiveData.value = it
            }
        )
    }

    /**
     * Holds the response on success and null on any error or login failure, so observers must
     * treat null as a failed logout.
     */
    val logoutData = MutableLiveData<BaseBean>()
    fun logout(showLoading: (Boolean) -> Unit) {
        launchFlow(
            object : IApiErrorCallback {
                override fun onError(code: Int?, error: String?) {
                    super.onError(code, error)
                    logoutData.value = null
                }

                // Also shows the error text as a toast.
                override fun onLoginFail(code: Int?, error: String?) {
                    super.onLoginFail(code, error)
                    logoutData.value = null
                    ToastTool.showTips(error)
                }
            },
            {
                ApiManager.api.logout(JSONObject())
            }, showLoading, {
                logoutData.value = it
            }
        )
    }
}
