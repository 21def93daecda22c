package com.example.lib_framework.manager

import com.github.yf.stockchart.DrawLineInfo

/**
 * 画线下单的线, 按合约 (contractInfoBean.name) 存放
 */
object DrawLineOrderManager {

    private val drawLineMap = mutableMapOf<String, MutableList<DrawLineInfo>>()

    fun getDrawLineListById(contractId: String?): MutableList<DrawLineInfo> =
        drawLineMap.getOrPut(contractId.orEmpty()) { mutableListOf() }
}
