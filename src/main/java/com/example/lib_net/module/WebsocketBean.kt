package com.example.lib_net.module

/**
 * ws 消息外层: event 为事件名, channel 为推送通道, code 为登录等结果码
 */
class WebsocketBean(
    val id: String = "",
    val event: String = "",
    val channel: String? = null,
    val code: String? = null
)
