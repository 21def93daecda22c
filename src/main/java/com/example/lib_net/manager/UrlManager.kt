/*
 * Holds web page URLs and the server type, and resolves the API, chart and websocket hosts from
 * system properties.
 */
package com.example.lib_net.manager

import com.example.lib_net.BuildConfig

/**
 * 服务类型url管理
 */
object UrlManager {

    //客服地址
    var customerServerUrl = "https://www.service.example/newPage/kf.html"

    //隐私政策, 用户协议
    var privacyPolicyUrl = "https://www.service.example/newPage/privacy.html"
    var userAgreementUrl = "https://www.service.example/newPage/agreement.html"

    //服务类型
    var serverType = ServerType.RealDiskServer

    //服务地址: 系统属性 net.apiHost / net.chartHost / net.wsHost, 默认为 BuildConfig 中的地址
    val apiHost: String get() = System.getProperty("net.apiHost", BuildConfig.API_HOST)

    /**
     * Each host getter re-reads its property on every access; HttpManager reads apiHost whenever
     * it builds a Retrofit client and wsHost on each wsConnect.
     */
    val chartHost: String get() = System.getProperty("net.chartHost", BuildConfig.CHART_HOST)

    val wsHost: String get() = System.getProperty("net.wsHost", BuildConfig.WS_HOST)

}
