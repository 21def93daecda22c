/*
 * Sets up one shared OkHttp builder with URL, token, logging and cache interceptors, then hands it
 * out as a Retrofit ApiInterface for REST calls and as a WebSocket for pushed data. wsConnect
 * opens the socket with a JSON token header. The listener tracks the connection flag, keeps the
 * server-assigned request id in UserCache, and forwards every message through EventPush keyed by
 * its channel. After a failure it waits and reconnects by itself. onClosing closes the socket and
 * clears the state.
 */
package com.example.lib_net.manager

import com.alibaba.fastjson.JSONObject
import com.example.lib_common.event.EventPush
import com.example.lib_common.log.LogUtil
import com.example.lib_common.module.UserCache
import com.example.lib_framework.utils.FileUtil
import com.example.lib_net.BuildConfig
import com.example.lib_net.factory.NullOnEmptyConverterFactory
import com.example.lib_net.interceptor.NetworkCacheInterceptor
import com.example.lib_net.interceptor.OffCacheInterceptor
import com.example.lib_net.interceptor.TokenInterceptor
import com.example.lib_net.interceptor.UrlInterceptor
import com.example.lib_net.module.WebsocketBean
import com.example.lib_net.utils.GsonUtil
import com.example.lib_net.utils.TokenUtil
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 网络代理连接类
 */
object HttpManager {

    //正常关闭状态码
    private const val NORMAL_CLOSURE_STATUS = 1000

    //连接状态
    private var isConnect: Boolean = false

    //ws连接对象
    private var wsClient: WebSocket? = null

    //OkHttpClient初始化
    private val okHttpBuilder: OkHttpClient.Builder by lazy { OkHttpClient.Builder() }

    //线程池
    private val mExecutor: ExecutorService by lazy {
        // Ten-thread pool that onClosing shuts down; once shut down it accepts no further tasks.
        Executors.newFixedThreadPool(10)
    }

    //ws监听类
    private val myWebSocketListener: MyWebSocketListener by lazy {
        MyWebSocketListener()
    }

    /**
     * Used with TimeUnit.MINUTES below, so the connect, read and write timeouts and the ping
     * interval are each five minutes.
     */
    private const val DEFAULT_TIMEOUT: Long = 5L

    //-------------常量-------------

    //初始化延迟2秒
    private const val INITIAL_DELAY: Long = 2000

    /**
     * Runs once, on first access to the object. Application interceptors run in the order they are
     * added, so the logging interceptor sees the request after the URL and token interceptors have
     * handled it.
     */
    init {
        okHttpBuilder.addInterceptor(UrlInterceptor())
        okHttpBuilder.addInterceptor(TokenInterceptor())
        okHttpBuilder.addInterceptor(HttpLoggingInterceptor().setLevel(if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE))
        okHttpBuilder.addInterceptor(OffCacheInterceptor(false))
        // Network interceptors run only for requests that reach the network, not for cache hits;
        // 24 * 60 * 60 = 86400, one day in seconds.
        okHttpBuilder.addNetworkInterceptor(NetworkCacheInterceptor(24 * 60 * 60))
        okHttpBuilder.cache(apiCache)
        okHttpBuilder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MINUTES)
        okHttpBuilder.readTimeout(DEFAULT_TIMEOUT, TimeUnit.MINUTES)
        okHttpBuilder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.MINUTES)
        okHttpBuilder.pingInterval(DEFAULT_TIMEOUT, TimeUnit.MINUTES)
    }

    /**
     * Each call goes through the apiClient getter, which builds a new OkHttpClient and Retrofit
     * proxy every time.
     */
    @JvmStatic
    fun createHttpClient(): ApiInterface {
        return apiClient
    }

    private class MyWebSocketListener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket, response)
            LogUtil.d("wsConnect onOpen ===== $response")
            isConnect = true
            EventPush.ins().send(WebSocketEvent.OPEN.event, "")
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)
            //解析通道数据
            val bean = GsonUtil.gson.fromJson(text, WebsocketBean::class.java)
            // Only a "connect" message with an id is checked. With "a" cached and "b" received,
            // UN_LOGIN is sent and "a" is kept. With nothing cached, "b" is stored and sent on the
            // next wsConnect.
            if (bean.id.isNotEmpty() && bean.event == "connect") {
                if (UserCache.reqId.isNotEmpty() && UserCache.reqId != bean.id) {
                    EventPush.ins().send(WebSocketEvent.UN_LOGIN.event, "")
                } else {
                    UserCache.putReqId(bean.id)
                }
            }
            // Every message, including connect, is forwarded as raw text under its own channel
            // name, so subscribers listen on WebSocketEvent strings.
            EventPush.ins().send(bean.channel, text)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)
            LogUtil.d("wsConnect onClosed===== code = $code reason = $reason")
            isConnect = false
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            super.onFailure(webSocket, t, response)
            LogUtil.d("wsConnect onFailure===== Throwable = ${t.message} response = $response")
            isConnect = false
            // Blocks the OkHttp callback thread for 2000 ms, then opens a new socket; this repeats
            // on every failure with no limit, while onClosed does not reconnect.
            Thread.sleep(INITIAL_DELAY)
            wsConnect()
        }
    }

    fun wsConnect() {
        // Epoch seconds as a string; the same value feeds TokenUtil.getToken and the "time" field.
        val time = (System.currentTimeMillis() / 1000).toString()
        val token = TokenUtil.getToken(time)
        UserCache.putToken(token)
        val jsonObject = JSONObject()
        jsonObject["time"] = time
        jsonObject["token"] = UserCache.token
        jsonObject["account"] = UserCache.accountId
        jsonObject["Android"] = UserCache.ver
        // Only present after a connect message has stored an id, so a reconnect sends back the
        // earlier id.
        if (UserCache.reqId.isNotEmpty()) {
            jsonObject["id"] = UserCache.reqId
        }
        val request = Request.Builder()
            .get()
            .addHeader("X-API-TOKEN", jsonObject.toJSONString())
            .addHeader("netType", "1")
            .url(UrlManager.wsHost)
            .build()
        // Builds a new OkHttpClient from the shared builder for each connection and replaces the
        // previous reference without closing it.
        wsClient = okHttpBuilder.build()
            .newWebSocket(request, myWebSocketListener)
    }


    private fun isConnect(): Boolean {
        return wsClient != null && isConnect
    }

    private val apiClient: ApiInterface
        get() {
            // Retrofit asks converter factories in the order they are added, so
            // NullOnEmptyConverterFactory is consulted before Gson; the base URL is re-read from
            // UrlManager on each access.
            return Retrofit.Builder()
                .client(okHttpBuilder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(GsonUtil.gson))
                .baseUrl(UrlManager.apiHost)
                .build()
                .create(ApiInterface::class.java)
        }

    private val apiCache: Cache
        /**
         * 获取缓存
         *
         * @return 缓存
         */
        private get() {
            val cacheFile = File(FileUtil.cachePath, "data")
            // 1024 * 1024 * 10 = 10,485,760 bytes, stored under FileUtil.cachePath/data.
            return Cache(cacheFile, (1024 * 1024 * 10).toLong())
        }

    fun send(msg: String) {
        // Does nothing while no socket exists; the Boolean that send returns is ignored.
        wsClient?.send(msg)
    }

    fun onClosing() {
        // Close code 1000 with no reason. The listener's onClosed later sets isConnect to false
        // again, without reconnecting.
        wsClient?.close(
            NORMAL_CLOSURE_STATUS,
            null
        )
        wsClient = null
        isConnect = false
        mExecutor.shutdown()
    }
}
