package com.example.lib_common.module

/**
 * EventPush 发出的消息: msgId 为 ws 通道名或应用事件, msg 为其内容
 */
class EventMessage(val msgId: String, val msg: Any?)
