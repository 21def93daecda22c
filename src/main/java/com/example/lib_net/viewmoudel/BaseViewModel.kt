/*
 * Base ViewModel whose launchFlow runs a request in viewModelScope, so the request is cancelled
 * when the ViewModel is cleared.
 */
package com.example.lib_net.viewmoudel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.lib_framework.module.BaseResponse
import com.example.lib_net.callback.IApiErrorCallback
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseViewModel : ViewModel() {

    /**
     * 在 IO 线程请求, 在主线程回调: 成功时 success(data), 未登录时 onLoginFail, 其他失败时 onError
     */
    fun <T> launchFlow(
        error: IApiErrorCallback? = null,
        api: suspend () -> BaseResponse<T>,
        showLoading: ((Boolean) -> Unit)? = null,
        success: (T?) -> Unit
    ) {
        viewModelScope.launch {
            // Loading turns on before the call and off in finally, so it is cleared on success,
            // failure and cancellation alike.
            showLoading?.invoke(true)
            try {
                val response = withContext(Dispatchers.IO) { api() }
                when (response.code) {
                    BaseResponse.SUCCESS -> success(response.data)
                    BaseResponse.UN_LOGIN -> error?.onLoginFail(response.code, response.msg)
                    else -> error?.onError(response.code, response.msg)
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine actually stops instead of being
                // reported as an error.
                throw e
            } catch (e: Exception) {
                // Thrown failures have no code, so callbacks receive null plus the exception
                // message.
                error?.onError(null, e.message)
            } finally {
                showLoading?.invoke(false)
            }
        }
    }
}
