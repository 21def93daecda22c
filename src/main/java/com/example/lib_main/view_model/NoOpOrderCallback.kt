/*
 * An order callback that accepts a possibly null order and does nothing.
 */
package com.example.lib_main.view_model

import com.example.lib_framework.module.OrderBean

object NoOpOrderCallback : (OrderBean?) -> Unit {
    override fun invoke(bean: OrderBean?) {
    }
}
