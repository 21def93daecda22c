/*
 * An OrderBean callback that ignores the bean it receives and does nothing.
 */
package com.example.lib_main.ui.fragment

import com.example.lib_framework.module.OrderBean

/**
 * name: NoOpOrderBeanConsumer
 */
private object NoOpOrderBeanConsumer : (OrderBean) -> Unit {
    override fun invoke(p1: OrderBean) = Unit
}
