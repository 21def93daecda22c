// Part of the trading server stand-in: each account's orders, fills, positions, deals and funds.
// Orders fill against the stand-in's own prices (Market): a market order at once at the opposite
// best price, a limit order when the moving price reaches it, checked on each market step.
package server

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class Trading(private val server: TradingServer) {

    /** One order; [type] is the app's SideType code 0..3, [flag] its TradeType, [state] an OrderStatus char code. */
    class Order(
        val id: String, val exchangeNo: String, val commodityNo: String, val contractNo: String, val quote: Market.Quote?,
        val type: Int, val flag: Int, var price: BigDecimal?, var volume: Int, val time: String
    ) {
        var matched = 0
        var state = SUBMIT
        /** Take-profit and stop-loss: prices of a TP/SL order, or points a fill turns into one. */
        var tp: BigDecimal? = null
        var sl: BigDecimal? = null
        var tpPoints: BigDecimal? = null
        var slPoints: BigDecimal? = null
        var tpsl = false
        var expire = 0
        val buy get() = type == 0 || type == 2
        val limit get() = type == 2 || type == 3
        val working get() = state == QUEUED
    }

    /** The lots one fill opened, less those closed since; closes take the oldest first. */
    class Position(val quote: Market.Quote, val type: Int, val price: BigDecimal, var volume: Int) {
        val buy get() = type == 0 || type == 2
    }

    class Deal(val order: Order, val price: BigDecimal, val volume: Int, val time: String)

    /** An account's trading state; cash per currency takes fees and realised P/L. */
    class Book(val account: TradingServer.Account) {
        val cash = account.cash.mapValues { BigDecimal(it.value.toString()) }.toMutableMap()
        val orders = ArrayList<Order>()
        val positions = ArrayList<Position>()
        val deals = ArrayList<Deal>()
    }

    /** One currency's figures: equity = cash + floating, available = equity - used - frozen. */
    private class Figures(val cash: BigDecimal) {
        var floating: BigDecimal = BigDecimal.ZERO
        var used: BigDecimal = BigDecimal.ZERO
        var frozen: BigDecimal = BigDecimal.ZERO
        val equity get() = cash + floating
        val available get() = equity - used - frozen
    }

    private val books = HashMap<TradingServer.Account, Book>()

    private var nextId = 100001L

    private fun book(account: TradingServer.Account) = books.getOrPut(account) { Book(account) }

    @Synchronized
    fun order(session: TradingServer.Session?, body: JsonObject): TradingServer.Reply {
        val book = session?.account?.let(::book) ?: return NOT_LOGGED_IN
        if (body.has("contractId")) return tpslOrder(book, body)
        val exchange = body.text("exchange_no").orEmpty()
        val commodity = body.text("commodity_no").orEmpty()
        val contract = body.text("contract_no").orEmpty()
        val type = body.int("type") ?: -1
        val order = Order(
            (nextId++).toString(), exchange, commodity, contract, server.market.quotes["$commodity${exchange}_$contract"], type,
            body.int("flag") ?: 0, if (type == 2 || type == 3) body.text("price")?.toBigDecimalOrNull() else null, lots(body.text("volume")), now()
        )
        book.orders += order
        val msg = refusal(book, order)
        if (msg != null) {
            order.state = FAIL
            report(book, "insert", order, msg)
            return TradingServer.Reply(0, "success", bean(order, msg))
        }
        val deals = listOfNotNull(match(book, order, true))
        if (deals.isEmpty()) order.state = QUEUED
        report(book, "insert", order, "", deals)
        return TradingServer.Reply(0, "success", bean(order, ""))
    }

    /**
     * An order of the TP/SL screens (contractId, orderLot, side, orderType, tradeType, …): with
     * orderType TP_SL a take-profit/stop-loss order at tpPrice/slPrice that waits for its trigger;
     * otherwise an order whose fill sets one at closeTpPx/closeSlPx points from the fill price.
     */
    private fun tpslOrder(book: Book, body: JsonObject): TradingServer.Reply {
        val name = body.text("contractId").orEmpty()
        val quote = server.market.quotes.values.find { it.commodity.commodity_no + it.contract == name }
        val side = body.int("side") ?: -1
        val limit = body.int("orderType") == LIMIT_TYPE
        val type = when (side) { 4 -> if (limit) 2 else 0; 5 -> if (limit) 3 else 1; else -> side }
        val order = Order(
            (nextId++).toString(), quote?.commodity?.exchange_no.orEmpty(), quote?.commodity?.commodity_no.orEmpty(), quote?.contract.orEmpty(), quote,
            type, body.int("tradeType") ?: 0, if (limit) body.text("orderPrice")?.toBigDecimalOrNull() else null, lots(body.text("orderLot")), now()
        )
        order.expire = body.int("expireType") ?: 0
        book.orders += order
        if (body.int("orderType") == TP_SL) {
            order.tpsl = true
            order.tp = body.text("tpPrice")?.toBigDecimalOrNull()
            order.sl = body.text("slPrice")?.toBigDecimalOrNull()
            val msg = when {
                quote == null -> "unknown contract"
                order.volume <= 0 -> "invalid volume"
                order.tp == null && order.sl == null -> "no take-profit or stop-loss"
                else -> null
            }
            order.state = if (msg == null) QUEUED else FAIL
            report(book, "insert", order, msg.orEmpty(), tpsl = true)
            return TradingServer.Reply(if (msg == null) 0 else 1, msg ?: "success", bean(order, msg.orEmpty()))
        }
        order.tpPoints = body.text("closeTpPx")?.toBigDecimalOrNull()
        order.slPoints = body.text("closeSlPx")?.toBigDecimalOrNull()
        val msg = refusal(book, order)
        if (msg != null) {
            order.state = FAIL
            report(book, "insert", order, msg)
            return TradingServer.Reply(0, "success", bean(order, msg))
        }
        val deals = listOfNotNull(match(book, order, true))
        if (deals.isEmpty()) order.state = QUEUED
        report(book, "insert", order, "", deals)
        return TradingServer.Reply(0, "success", bean(order, ""))
    }

    /**
     * Changes a working order's price and lots (those the body carries), then matches it again; a
     * TP/SL order takes both legs from the body, which carries each leg that stays.
     */
    @Synchronized
    fun modify(session: TradingServer.Session?, body: JsonObject): TradingServer.Reply {
        val book = session?.account?.let(::book) ?: return NOT_LOGGED_IN
        val order = book.orders.find { it.id == body.text("order_sys_id") } ?: return TradingServer.Reply(1, "unknown order", null)
        if (order.tpsl) {
            if (!order.working) return TradingServer.Reply(1, "order not working", null)
            order.tp = body.text("tpPrice")?.toBigDecimalOrNull()
            order.sl = body.text("slPrice")?.toBigDecimalOrNull()
            body.text("orderLot")?.let { lots(it) }?.takeIf { it > 0 }?.let { order.volume = it }
            body.int("expireType")?.let { order.expire = it }
            if (order.tp == null && order.sl == null) order.state = CANCELED
            report(book, "modify", order, "", tpsl = true)
            return TradingServer.Reply(0, "success", bean(order, ""))
        }
        val price = order.price
        val volume = order.volume
        body.text("price")?.let { order.price = it.toBigDecimalOrNull() }
        body.text("volume")?.let { order.volume = lots(it) }
        val msg = if (!order.working) "order not working" else refusal(book, order)
        if (msg != null) {
            order.price = price
            order.volume = volume
            report(book, "modify", order, msg)
            return TradingServer.Reply(1, msg, null)
        }
        report(book, "modify", order, "", listOfNotNull(match(book, order, true)))
        return TradingServer.Reply(0, "success", bean(order, ""))
    }

    @Synchronized
    fun cancel(session: TradingServer.Session?, body: JsonObject): TradingServer.Reply {
        val book = session?.account?.let(::book) ?: return NOT_LOGGED_IN
        val order = book.orders.find { it.id == body.text("order_sys_id") } ?: return TradingServer.Reply(1, "unknown order", null)
        if (!order.working) {
            report(book, "cancel", order, "order not working")
            return TradingServer.Reply(1, "order not working", null)
        }
        order.state = CANCELED
        report(book, "cancel", order, "", tpsl = order.tpsl)
        return TradingServer.Reply(0, "success", bean(order, ""))
    }

    /** The TP/SL list's subscription ({"event":"positions","action":"subscribe"}): the positions with their TP/SL orders. */
    @Synchronized
    fun subscribePositions(session: TradingServer.Session) {
        if (session.account != null) batch(session, "positions", positionList(book(session.account!!)))
    }

    @Synchronized
    fun positions(session: TradingServer.Session?) = query(session) { batch(it, "positions", positionList(book(it.account!!))) }

    @Synchronized
    fun orders(session: TradingServer.Session?) = query(session) { batch(it, "orders", orderList(book(it.account!!))) }

    @Synchronized
    fun deals(session: TradingServer.Session?) = query(session) { batch(it, "deals", book(it.account!!).deals.map(::deal)) }

    @Synchronized
    fun fund(session: TradingServer.Session?) = query(session) { to -> funds(book(to.account!!)).forEach { to.send("fund", it) } }

    /** Fills the working orders the market's last step reached, at their limit price. */
    @Synchronized
    fun step() {
        books.values.forEach { book ->
            val deals = book.orders.filter { it.working && !it.tpsl }.mapNotNull { match(book, it, false) }.toMutableList()
            // A take-profit or stop-loss closes at the best price once the last price crosses it.
            book.orders.filter { it.working && it.tpsl && triggered(it) }.forEach { if (it.working) deals += fill(book, it, best(it.quote!!, it.buy)) }
            if (deals.isNotEmpty()) report(book, null, null, "", deals)
        }
    }

    /** A close by selling (of a long) takes profit at or above tp and stops at or below sl; a close by buying the reverse. */
    private fun triggered(order: Order): Boolean {
        val last = order.quote!!.last
        val up = order.tp?.let { if (order.buy) last <= it else last >= it } ?: false
        val down = order.sl?.let { if (order.buy) last >= it else last <= it } ?: false
        return up || down
    }

    /** The working TP/SL orders in the TP/SL screens' format. */
    private fun tpslList(book: Book) = book.orders.filter { it.tpsl && it.working }.map {
        mapOf(
            "id" to it.id, "contractId" to it.commodityNo + it.contractNo, "contractCode" to it.commodityNo + it.contractNo, "side" to it.type,
            "orderLot" to it.volume, "expireType" to it.expire, "tradeType" to it.flag, "orderType" to TP_SL,
            "tpPrice" to it.tp?.let { p -> price(it.quote, p) }, "slPrice" to it.sl?.let { p -> price(it.quote, p) },
            "orderStatus" to it.state.toChar().toString(), "orderTime" to it.time,
            "commodity_no" to it.commodityNo, "exchange_no" to it.exchangeNo, "contract_no" to it.contractNo
        )
    }

    private fun query(session: TradingServer.Session?, send: (TradingServer.Session) -> Unit): TradingServer.Reply {
        if (session?.account == null) return NOT_LOGGED_IN
        send(session)
        return TradingServer.Reply(0, "success", mapOf("data" to "success"))
    }

    /** Why an order can't be placed as it stands, or null; the order itself is left out of what is frozen or reserved. */
    private fun refusal(book: Book, order: Order): String? {
        val quote = order.quote ?: return "unknown contract"
        val tick = BigDecimal(quote.commodity.tick_size.toString())
        val opposite = book.positions.filter { it.quote === quote && it.buy != order.buy }.sumOf { it.volume }
        val reserved = book.orders.filter { it !== order && it.working && !it.tpsl && it.flag == CLOSE && it.quote === quote && it.buy == order.buy }.sumOf { it.volume }
        val opening = opening(book, order)
        val price = order.price ?: best(quote, order.buy)
        val cost = (margin(quote, price, opening) + fee(quote, if (opening > 0) order.volume else 0)) * rate(quote.commodity.trade_currency)
        return when {
            order.type !in 0..3 -> "invalid order type"
            order.flag !in listOf(OPEN, CLOSE, BACK) -> "invalid flag"
            order.volume <= 0 -> "invalid volume"
            order.limit && (order.price == null || order.price!!.signum() <= 0 || order.price!!.remainder(tick).signum() != 0) -> "invalid price"
            order.flag == CLOSE && order.volume > opposite - reserved -> "insufficient position"
            opening > 0 && cost > available(book, order) -> "insufficient funds"
            else -> null
        }
    }

    /**
     * Fills the order if the market reaches it: on placing (or changing) at the opposite best price
     * when its limit allows, on a step at its limit price once the best price has crossed it.
     */
    private fun match(book: Book, order: Order, now: Boolean): Deal? {
        val quote = order.quote!!
        val best = best(quote, order.buy)
        val limit = order.price
        if (limit != null && (if (order.buy) best > limit else best < limit)) return null
        return fill(book, order, if (now || limit == null) best else limit)
    }

    /** Closes opposite lots (oldest first) for a close or reverse, opens the rest for an open or reverse, and charges the fee. */
    private fun fill(book: Book, order: Order, price: BigDecimal): Deal {
        val quote = order.quote!!
        val commodity = quote.commodity
        var left = order.volume
        var realised = BigDecimal.ZERO
        if (order.flag != OPEN) for (position in book.positions.filter { it.quote === quote && it.buy != order.buy }) {
            val lots = minOf(left, position.volume)
            realised += pl(position, price, lots)
            position.volume -= lots
            left -= lots
            if (left == 0) break
        }
        book.positions.removeAll { it.volume == 0 }
        if (order.flag != CLOSE && left > 0) book.positions += Position(quote, order.type, price, left)
        // A TP/SL order ends once no position is left that it could close.
        book.orders.filter { it.working && it.tpsl && it.quote === quote && book.positions.none { p -> p.quote === quote && p.buy != it.buy } }
            .forEach { it.state = CANCELED }
        if (order.flag != CLOSE && left > 0 && (order.tpPoints != null || order.slPoints != null)) {
            val tick = BigDecimal(commodity.tick_size.toString())
            val sign = BigDecimal(if (order.buy) 1 else -1)
            book.orders += Order((nextId++).toString(), order.exchangeNo, order.commodityNo, order.contractNo, quote, if (order.buy) 1 else 0, CLOSE, null, left, now()).also {
                it.tpsl = true
                it.state = QUEUED
                it.expire = order.expire
                it.tp = order.tpPoints?.let { points -> price + points * tick * sign }
                it.sl = order.slPoints?.let { points -> price - points * tick * sign }
            }
        }
        book.cash.merge(commodity.trade_currency, realised - fee(quote, order.volume), BigDecimal::add)
        if (!order.limit) order.price = price
        order.matched = order.volume
        order.state = FINISHED
        return Deal(order, price, order.volume, now()).also { book.deals += it }
    }

    /** The lots an order would open: all for an open, none for a close, those beyond the opposite position for a reverse. */
    private fun opening(book: Book, order: Order): Int = when (order.flag) {
        OPEN -> order.volume
        BACK -> maxOf(0, order.volume - book.positions.filter { it.quote === order.quote && it.buy != order.buy }.sumOf { it.volume })
        else -> 0
    }

    /** The price a buy (the best ask) or a sell (the best bid) takes now: one tick either side of the last price. */
    private fun best(quote: Market.Quote, buy: Boolean): BigDecimal {
        val tick = BigDecimal(quote.commodity.tick_size.toString())
        return if (buy) quote.last + tick else quote.last - tick
    }

    /** Margin in the commodity's currency: per lot, or (mode 49) a ratio of price x contract size. */
    private fun margin(quote: Market.Quote, price: BigDecimal, lots: Int): BigDecimal {
        val commodity = quote.commodity
        val perLot = BigDecimal(commodity.margin.toString()).let {
            if (commodity.margin_mode == 49) it * price * BigDecimal(commodity.contract_size) else it
        }
        return perLot * BigDecimal(lots)
    }

    private fun fee(quote: Market.Quote, lots: Int) = BigDecimal(quote.commodity.fee.toString()) * BigDecimal(lots)

    /** Profit of [lots] of a position at [price]: the price move x contract size, negated for a short. */
    private fun pl(position: Position, price: BigDecimal, lots: Int): BigDecimal =
        (price - position.price) * BigDecimal(lots) * BigDecimal(position.quote.commodity.contract_size) * BigDecimal(if (position.buy) 1 else -1)

    private fun rate(currency: String) = BigDecimal((server.data.rates.find { it.currency_no == currency }?.trade_rate ?: 1.0).toString())

    /** Per currency: positions at the last price, margin frozen by the working orders other than [except]. */
    private fun figures(book: Book, except: Order? = null): Map<String, Figures> {
        val figures = LinkedHashMap<String, Figures>()
        book.cash.forEach { (currency, cash) -> figures[currency] = Figures(cash) }
        fun of(quote: Market.Quote) = figures.getOrPut(quote.commodity.trade_currency) { Figures(BigDecimal.ZERO) }
        book.positions.forEach {
            of(it.quote).floating += pl(it, it.quote.last, it.volume)
            of(it.quote).used += margin(it.quote, it.quote.last, it.volume)
        }
        book.orders.filter { it.working && !it.tpsl && it !== except }.forEach { of(it.quote!!).frozen += margin(it.quote, it.price!!, opening(book, it)) }
        return figures
    }

    /** What the account can still commit, in the base currency. */
    private fun available(book: Book, except: Order) =
        figures(book, except).entries.fold(BigDecimal.ZERO) { sum, (currency, figures) -> sum + figures.available * rate(currency) }

    private fun funds(book: Book) = figures(book).map { (currency, figures) ->
        mapOf(
            "currency_group_no" to "OTHER", "currency_no" to currency, "equity" to money(figures.equity), "available" to money(figures.available),
            "balance" to money(figures.cash), "account_maintenance_margin" to money(figures.used), "trade_rate" to rate(currency).toPlainString()
        )
    }

    private fun positionList(book: Book) = book.positions.map {
        // "orders": the account's TP/SL orders, read by the TP/SL list from this channel.
        mapOf(
            "orders" to tpslList(book),
            "commodity_no" to it.quote.commodity.commodity_no, "commodity_type" to 70, "contract_no" to it.quote.contract,
            "exchange_no" to it.quote.commodity.exchange_no, "price" to price(it.quote, it.price), "type" to it.type, "volume" to it.volume.toString()
        )
    }

    /** The day's orders; take-profit / stop-loss orders are reported with the positions instead. */
    private fun orderList(book: Book) = book.orders.filter { !it.tpsl }.map {
        mapOf(
            "order_sys_id" to it.id, "commodity_type" to 70, "commodity_no" to it.commodityNo, "contract_no" to it.contractNo,
            "exchange_no" to it.exchangeNo, "insert_time" to it.time, "order_match_qty" to it.matched.toString(), "order_state" to it.state,
            "flag" to it.flag, "price" to price(it.quote, it.price), "type" to it.type, "volume" to it.volume.toString()
        )
    }

    private fun deal(deal: Deal) = mapOf(
        "order_sys_id" to deal.order.id, "exchange_no" to deal.order.exchangeNo, "commodity_no" to deal.order.commodityNo,
        "contract_no" to deal.order.contractNo, "commodity_type" to 70, "price" to price(deal.order.quote, deal.price),
        "volume" to deal.volume.toString(), "trade_date_time" to deal.time, "type" to deal.order.type
    )

    /** The REST reply to an order action: the app's OrderBean. */
    private fun bean(order: Order, msg: String) = mapOf(
        "id" to order.id, "msg" to msg, "orderStatus" to order.state.toChar().toString(), "orderPrice" to price(order.quote, order.price),
        "orderLot" to order.volume.toString(), "executeLot" to order.matched.toString(), "side" to order.type, "flag" to order.flag,
        "exchangeNo" to order.exchangeNo, "instrumentNo" to order.commodityNo, "contractNo" to order.contractNo,
        "commodity_type" to 70, "orderTime" to order.time
    )

    /**
     * Tells the account's sessions: `order` for an action, `deal` per fill, then, unless the action
     * was refused, `fund`, `orders`, and `positions` after a fill.
     */
    private fun report(book: Book, action: String?, order: Order?, msg: String, deals: List<Deal> = emptyList(), tpsl: Boolean = false) {
        server.sessions.values.filter { it.account === book.account }.forEach { session ->
            if (action != null && order != null) session.send("order", mapOf(
                "action" to action, "msg" to msg, "order_sys_id" to order.id, "exchange_no" to order.exchangeNo,
                "commodity_no" to order.commodityNo, "contract_no" to order.contractNo, "type" to order.type,
                "volume" to order.volume.toString(), "price" to price(order.quote, order.price)
            ))
            deals.forEach { session.send("deal", mapOf("data" to deal(it))) }
            if (msg.isEmpty()) funds(book).forEach { session.send("fund", it) }
            batch(session, "orders", orderList(book))
            if (deals.isNotEmpty() || tpsl) batch(session, "positions", positionList(book))
        }
    }

    /** Sends each item, then the item null that ends the list, with no other frame between them. */
    private fun batch(session: TradingServer.Session, event: String, items: List<Any>) = synchronized(session) {
        items.forEach { session.send(event, mapOf("data" to it)) }
        session.send(event, mapOf("data" to null))
    }

    private fun price(quote: Market.Quote?, value: BigDecimal?): String {
        value ?: return "0"
        val scale = quote?.commodity?.tick_size?.toBigDecimal()?.stripTrailingZeros()?.scale()?.coerceAtLeast(0) ?: value.scale()
        return value.setScale(scale, RoundingMode.HALF_UP).toPlainString()
    }

    private fun money(value: BigDecimal) = value.setScale(2, RoundingMode.HALF_UP).toPlainString()

    private fun now() = LocalDateTime.now().format(TIME)

    /** Whole positive lots, else 0. */
    private fun lots(text: String?) = runCatching { BigDecimal(text).intValueExact() }.getOrNull()?.takeIf { it > 0 } ?: 0

    private fun JsonObject.text(key: String) = runCatching { get(key).asString }.getOrNull()

    private fun JsonObject.int(key: String) = runCatching { get(key).asInt }.getOrNull()

    companion object {
        const val OPEN = 6666
        const val CLOSE = 8888
        const val BACK = 9999

        /** OrderStatus codes, sent as their char codes. */
        val SUBMIT = '0'.code
        val QUEUED = '4'.code
        val FINISHED = '6'.code
        /** The TP/SL screens' OrderType codes. */
        const val LIMIT_TYPE = 3
        const val TP_SL = 7
        val CANCELED = '9'.code
        val FAIL = 'B'.code

        private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        private val NOT_LOGGED_IN = TradingServer.Reply(-1001, "not logged in", null)
    }
}
