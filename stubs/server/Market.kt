// Part of the trading server stand-in: the prices of its contracts, which move by a seeded random
// walk in whole ticks around each commodity's base price.
package server

import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.random.Random

class Market(commodities: List<TradingServer.Commodity>, seed: Long) {

    /** One bar: its open time (ms), prices and traded lots. */
    class Bar(val time: Long, val open: BigDecimal, var high: BigDecimal, var low: BigDecimal, var close: BigDecimal, var volume: Long)

    /** Today's session: it opened [HISTORY] minutes before the server started and lasts twice that. */
    val sessionOpen = System.currentTimeMillis() / MINUTE * MINUTE - HISTORY * MINUTE
    val sessionClose = sessionOpen + 2 * HISTORY * MINUTE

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

        /** The session's one-minute bars, oldest first; the last one is forming. */
        val minutes = ArrayList<Bar>()

        /** Fifteen-second bars, kept only from the stand-in's start. */
        private val quarters = ArrayList<Bar>()

        /** The session so far, walked backwards from the base price so that it ends there. */
        fun history(sessionOpen: Long) {
            var close = base
            val past = (0 until HISTORY).map { i ->
                val open = close - tick * BigDecimal(random.nextInt(-3, 4))
                val bar = Bar(sessionOpen + (HISTORY - 1 - i) * MINUTE, open, open.max(close), open.min(close), close, random.nextLong(10, 200))
                close = open
                bar
            }
            minutes.addAll(past.reversed())
        }

        /** Moves the price up to 3 ticks either way, kept within 10% of the base price. */
        @Synchronized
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
            trade(minutes, MINUTE)
            trade(quarters, QUARTER)
        }

        /** Adds the step's trade to the forming bar of the list, opening a new one when its time is up. */
        private fun trade(bars: ArrayList<Bar>, period: Long) {
            val start = time / period * period
            val bar = bars.lastOrNull()?.takeIf { it.time == start }
                ?: Bar(start, last, last, last, last, 0).also { bars.add(it) }
            bar.high = bar.high.max(last)
            bar.low = bar.low.min(last)
            bar.close = last
            bar.volume += lots
        }

        /** The bars of a period (ms, a whole number of minutes), oldest first, from the one-minute bars. */
        @Synchronized
        fun bars(period: Long): List<Bar> = (if (period < MINUTE) quarters else minutes).groupBy { it.time / period * period }.map { (time, group) ->
            Bar(time, group.first().open, group.maxOf { it.high }, group.minOf { it.low }, group.last().close, group.sumOf { it.volume })
        }

        fun bar(bar: Bar) = mapOf(
            "time" to bar.time, "open" to price(bar.open), "high" to price(bar.high), "low" to price(bar.low),
            "close" to price(bar.close), "volume" to bar.volume
        )

        fun chart(bar: Bar) = mapOf(
            "openTime" to bar.time, "open" to price(bar.open), "high" to price(bar.high), "low" to price(bar.low),
            "close" to price(bar.close), "qty" to bar.volume
        )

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
    }.associateBy { it.symbol }.onEach { it.value.history(sessionOpen) }

    fun step() = quotes.values.forEach { it.step() }

    companion object {
        const val MINUTE = 60_000L
        const val HISTORY = 240
        const val QUARTER = 15_000L

        /** Bar periods in ms by the app's chart type codes and by its subscription names. */
        val periods = mapOf(1 to 1L, 11 to 3L, 2 to 5L, 3 to 10L, 4 to 15L, 5 to 30L, 6 to 60L, 7 to 120L, 8 to 240L, 9 to 1440L, 10 to 10080L, 16 to 43200L)
            .mapValues { it.value * MINUTE } + (12 to QUARTER)
        val channels = mapOf(
            "s15" to 12, "m1" to 1, "m3" to 11, "m5" to 2, "m10" to 3, "m15" to 4, "m30" to 5, "h1" to 6, "h2" to 7, "h4" to 8,
            "d1" to 9, "w1" to 10, "mn" to 16
        )
    }
}
