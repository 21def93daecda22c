package com.example.lib_net.manager

/**
 * 服务类型url管理
 */
object UrlManager {

    //客服地址
    var customerServerUrl = "https://www.service.example/newPage/kf.html"

    //服务类型
    var serverType = ServerType.RealDiskServer

}
