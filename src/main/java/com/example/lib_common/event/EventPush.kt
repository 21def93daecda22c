/*
 * Thin wrapper over the default EventBus that posts every message as an EventMessage and guards
 * registration.
 */
package com.example.lib_common.event

import com.example.lib_common.module.EventMessage
import org.greenrobot.eventbus.EventBus

/**
 * 事件分发: EventBus 的封装, 每条消息以 msgId (通道名或应用事件) 标识
 */
object EventPush {

    fun ins() = this

    fun send(msgId: String?, msg: Any?) {
        // A null msgId becomes an empty string, because EventMessage needs a non-null id.
        EventBus.getDefault().post(EventMessage(msgId ?: "", msg))
    }

    fun register(subscriber: Any) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber)
        }
    }

    fun unRegister(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }
}
