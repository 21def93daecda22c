// Stand-in for the stock chart library's bar class (com.github.yf.stockchart, not served).
package com.github.yf.stockchart.entities

/** 空的占位 K 线的标志 */
const val FLAG_EMPTY = 1

/** True when every bit of [flag] is set on this bar, e.g. containFlag(FLAG_EMPTY) for padding. */
fun IKEntity.containFlag(flag: Int): Boolean = getFlag() and flag == flag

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
    override fun setOpenPrice(price: Float) {
        open = price
    }

    override fun getHighPrice() = high
    override fun setHighPrice(price: Float) {
        high = price
    }

    override fun getLowPrice() = low
    override fun setLowPrice(price: Float) {
        low = price
    }

    override fun getClosePrice() = close
    override fun setClosePrice(price: Float) {
        close = price
    }

    override fun getVolume() = volume
    override fun setVolume(volume: Long) {
        this.volume = volume
    }

    override fun getTime() = time
    override fun setTime(time: Long) {
        this.time = time
    }

    override fun getFlag() = flag

    companion object {
        fun obtainEmptyKEntity() = KEntity(0f, 0f, 0f, 0f, 0L, 0L, FLAG_EMPTY)
    }
}
