/*
 * Wraps a nullable position order and a TriggerType, which defaults to TP, as a BaseArg.
 */
package com.example.lib_main.module

import com.example.lib_framework.base.BaseArg
import com.example.lib_framework.helper.TriggerType
import com.example.lib_framework.module.WsPositionBean

data class OrderArg(
    var bean: WsPositionBean.Data.Order?,
    var index: TriggerType = TriggerType.TP
) : BaseArg()
