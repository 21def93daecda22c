// Part of the trading server stand-in: the prices of its contracts, which move by a seeded random
// walk in whole ticks around each commodity's base price.
package server

import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.random.Random

class Market(commodities: List<TradingServer.Commodity>, seed: Long) {

    /** One contract's day: prices in ticks of its commodity, volume and open interest. */
    class Quote(val commodity: TradingServer.Commodity, val contract: String, private val random: Random) {
        val symbol = commodity.commodity_no + commodity.exchange_no + "_" + contract
        private val tick = BigDecimal(commodity.tick_size.toString())
        private val base = BigDecimal(commodity.base_price.toString())
        val preClose: BigDecimal = base
        var last: BigDecimal = base
        private val open: BigDecimal = base
        private var high: BigDecimal = base
        private var low: BigDecimal = base
        private var volume = 0L
        private var openInterest = 1000L + random.nextInt(9000)
        private var lots = 0
        private var time = 0L
        private var bidVolume = 0
        private var askVolume = 0

        /** Moves the price up to 3 ticks either way, kept within 10% of the base price. */
        fun step() {
            val next = last + tick * BigDecimal(random.nextInt(-3, 4))
            if ((next - base).abs() <= base.movePointLeft(1) && next > tick) last = next
            high = high.max(last)
            low = low.min(last)
            lots = random.nextInt(1, 20)
            volume += lots
            time = System.currentTimeMillis()
            openInterest = maxOf(0, openInterest + random.nextInt(-5, 6))
            bidVolume = random.nextInt(1, 50)
            askVolume = random.nextInt(1, 50)
        }

        private fun price(value: BigDecimal) = value.setScale(tick.stripTrailingZeros().scale().coerceAtLeast(0), RoundingMode.HALF_UP).toPlainString()

        fun fields() = mapOf(
            "last_price" to price(last),
            "pre_close_price" to price(preClose),
            "pre_settlement_price" to price(preClose),
            "open_price" to price(open),
            "highest_price" to price(high),
            "lowest_price" to price(low),
            "ask_price" to price(last + tick),
            "bid_price" to price(last - tick),
            "volume" to volume.toString(),
            "open_interest" to openInterest.toString()
        )

        /** The best bid and ask, one tick either side of the last price. */
        fun book() = mapOf(
            "bid1_price" to price(last - tick),
            "bid1_volume" to bidVolume.toString(),
            "ask1_price" to price(last + tick),
            "ask1_volume" to askVolume.toString()
        )

        /** The trade of the last step, or null before the first step. */
        fun trade() = if (lots == 0) null else mapOf(
            "price" to price(last),
            "volume" to lots.toString(),
            "open_interest" to openInterest.toString(),
            "time" to time.toString()
        )
    }

    val quotes: Map<String, Quote> = commodities.flatMap { commodity ->
        commodity.contracts.map { contract ->
            Quote(commodity, contract, Random(seed + (commodity.commodity_no + contract).hashCode()))
        }
    }.associateBy { it.symbol }

    fun step() = quotes.values.forEach { it.step() }
}
