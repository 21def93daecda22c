package com.example.lib_framework.module

/**
 * K线分页: charts 新的在前, next 为下一页游标, 为 null 时没有更多
 */
class ChartBean(val charts: List<Chart>?, val next: String?) {

    /**
     * Prices are Float here, while the ws bar Data carries them as String.
     */
    class Chart(
        val open: Float,
        val high: Float,
        val low: Float,
        val close: Float,
        val qty: Long,
        val openTime: Long
    )
}
