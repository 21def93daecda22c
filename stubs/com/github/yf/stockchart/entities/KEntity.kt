// Stand-in for the stock chart library's bar class (com.github.yf.stockchart, not served).
package com.github.yf.stockchart.entities

/** 空的占位 K 线的标志 */
const val FLAG_EMPTY = 1

class KEntity(
    private var high: Float,
    private var low: Float,
    private var open: Float,
    private var close: Float,
    private var volume: Long,
    private var time: Long,
    private var flag: Int = 0
) : IKEntity {
    override fun getOpenPrice() = open
    override fun getHighPrice() = high
    override fun getLowPrice() = low
    override fun getClosePrice() = close
    override fun getVolume() = volume
    override fun getTime() = time
    override fun setTime(time: Long) {
        this.time = time
    }

    override fun getFlag() = flag

    companion object {
        fun obtainEmptyKEntity() = KEntity(0f, 0f, 0f, 0f, 0L, 0L, FLAG_EMPTY)
    }
}
