// Stand-in for the trading server, which can't be had here: REST on an API and a chart port (the
// JDK's HttpServer), the WebSocket on a third (Java-WebSocket). It answers the endpoints and
// channels the app calls from its own state, loaded from data.json beside it.
package server

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

class TradingServer(private val host: String = "127.0.0.1", private val tickMillis: Long = 1000, seed: Long = 42) {

    class Version(var version: String, var title: String?, var content: String?, var downlink: String?)

    class Account(
        val account: String,
        var password: String,
        val user_name: String,
        val server_types: List<Int>,
        val cash: MutableMap<String, Double>
    )

    class Commodity(
        val commodity_no: String,
        val exchange_no: String,
        val commodity_name: String,
        val commodity_eng_name: String,
        val trade_currency: String,
        val contract_size: Int,
        val tick_size: Double,
        val base_price: Double,
        val margin_mode: Int,
        val margin: Double,
        val fee: Double,
        val contracts: List<String>
    )

    class Rate(val currency_no: String, val currency_group_no: String, val trade_rate: Double)

    class Data(var version: Version, val accounts: List<Account>, val commodities: List<Commodity>, val rates: List<Rate>)

    /** One app connection; it outlives its socket, so a reconnect with the same id resumes it. */
    inner class Session(val sid: String) {
        @Volatile var socket: WebSocket? = null
        @Volatile var account: Account? = null

        /** Subscribed symbols per market channel. */
        val subscriptions = ConcurrentHashMap<String, MutableSet<String>>()

        fun send(channel: String, fields: Map<String, Any?>, event: String = channel) {
            val frame = linkedMapOf<String, Any?>("channel" to channel, "event" to event, "id" to sid)
            frame.putAll(fields)
            synchronized(this) { socket?.takeIf { it.isOpen }?.send(gson.toJson(frame)) }
        }
    }

    /** The reply to a REST call: the app's BaseResponse envelope. */
    class Reply(val code: Int, val msg: String, val data: Any?)

    private val gson = GsonBuilder().serializeNulls().create()

    val data: Data = gson.fromJson(javaClass.getResource("/server/data.json")!!.readText(), Data::class.java)

    val sessions = ConcurrentHashMap<String, Session>()

    val market = Market(data.commodities, seed)

    private val trading = Trading(this)

    private val clock = Executors.newSingleThreadScheduledExecutor()

    private val nextSid = AtomicLong(1000)

    private val api = HttpServer.create(InetSocketAddress(host, 0), 0)

    private val chart = HttpServer.create(InetSocketAddress(host, 0), 0)

    private val started = CountDownLatch(1)

    private val ws = object : WebSocketServer(InetSocketAddress(host, 0)) {
        override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
            val id = token(handshake.getFieldValue("X-API-TOKEN"))
            attach(conn, sessions[id] ?: newSession())
        }

        override fun onMessage(conn: WebSocket, message: String) {
            val session = conn.getAttachment<Session>() ?: return
            val body = runCatching { JsonParser.parseString(message).asJsonObject }.getOrNull() ?: return
            if (body["event"]?.asString == "positions" && body["action"]?.asString == "subscribe") return trading.subscribePositions(session)
            val channel = body["channel"]?.asString ?: return
            val symbols = body["symbol"]?.asJsonArray ?: return
            val times = body["time"]?.asJsonArray ?: return
            val set = session.subscriptions.getOrPut(channel) { ConcurrentHashMap.newKeySet() }
            val wanted = symbols.zip(times).map { (symbol, time) -> symbol.asString + "_" + time.asString }
            when (body["event"]?.asString) {
                "subscribe" -> wanted.filter { set.add(it) }.forEach { push(session, channel, it) }
                "unsubscribe" -> set.removeAll(wanted.toSet())
            }
        }

        override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
            val session = conn.getAttachment<Session>() ?: return
            if (session.socket === conn) session.socket = null
        }

        override fun onError(conn: WebSocket?, ex: Exception) {}

        override fun onStart() = started.countDown()
    }

    private fun newSession() = Session(nextSid.incrementAndGet().toString()).also { sessions[it.sid] = it }

    private fun attach(socket: WebSocket, session: Session) {
        session.socket = socket
        socket.setAttachment(session)
        session.send("connect", emptyMap())
    }

    val apiUrl get() = "http://$host:${api.address.port}/deal/v1/"

    val chartUrl get() = "http://$host:${chart.address.port}/deal/v1/"

    val wsUrl get() = "ws://$host:${ws.port}"

    fun start(): TradingServer {
        val executor = Executors.newCachedThreadPool()
        for (server in listOf(api, chart)) {
            server.createContext("/deal/v1/", ::handle)
            server.executor = executor
            server.start()
        }
        ws.isReuseAddr = true
        ws.start()
        started.await(10, TimeUnit.SECONDS)
        clock.scheduleAtFixedRate(::tick, tickMillis, tickMillis, TimeUnit.MILLISECONDS)
        return this
    }

    fun stop() {
        clock.shutdownNow()
        api.stop(0)
        chart.stop(0)
        ws.stop(1000)
    }

    /** Moves the prices and pushes them to the sessions subscribed to them. */
    private fun tick() {
        market.step()
        trading.step()
        sessions.values.forEach { session ->
            session.subscriptions.forEach { (channel, symbols) -> symbols.forEach { push(session, channel, it, true) } }
        }
    }

    /**
     * One market frame of a channel for a symbol: a snapshot on subscribing, then one per step; a trade
     * is only sent as it happens. Other channels send nothing.
     */
    private fun push(session: Session, channel: String, symbol: String, live: Boolean = false) {
        val quote = market.quotes[symbol] ?: return
        when (channel) {
            "QUOTE" -> session.send(channel, mapOf("symbol" to symbol, "data" to listOf(quote.fields())))
            "BOOK" -> session.send(channel, mapOf("symbol" to symbol, "data" to listOf(quote.book())))
            "TICK" -> if (live) quote.trade()?.let { session.send(channel, mapOf("symbol" to symbol, "data" to listOf(it))) }
            else -> Market.periods[Market.channels[channel.removePrefix("KLINE:")]]?.let { period ->
                session.send(channel, mapOf("symbol" to symbol, "data" to listOf(quote.bar(quote.bars(period).last()))), "KLINE")
            }
        }
    }

    /** Sends each frame, then the frame with data null that ends the list. */
    private fun stream(session: Session?, event: String, items: List<Any>) {
        session ?: return
        items.forEach { session.send(event, mapOf("data" to it)) }
        session.send(event, mapOf("data" to null))
    }

    /** The session id in the app's X-API-TOKEN header, or "" without one. */
    private fun token(header: String?): String =
        runCatching { JsonParser.parseString(header).asJsonObject["id"]?.asString }.getOrNull() ?: ""

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/deal/v1/")
        val text = exchange.requestBody.readBytes().decodeToString()
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        val session = sessions[token(exchange.requestHeaders.getFirst("X-API-TOKEN"))]
        val query = exchange.requestURI.query.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to it.substringAfter("=") }
        val reply = when (path) {
            "chart/selVersion" -> Reply(0, "success", listOf(data.version))
            "chart/UseLogin" -> login(session, body)
            "chart/updPassword" -> changePassword(session, body)
            "chart/UseLogout" -> {
                session?.account = null
                Reply(0, "success", mapOf("data" to "success"))
            }
            "chart/selVariety" -> {
                stream(session, "commodity", data.commodities.map {
                    mapOf(
                        "commodity_type" to 70, "commodity_no" to it.commodity_no, "exchange_no" to it.exchange_no,
                        "contract_size" to it.contract_size, "commodity_tick_size" to it.tick_size.toBigDecimal().stripTrailingZeros().toPlainString(),
                        "trade_currency" to it.trade_currency, "commodity_name" to it.commodity_name,
                        "commodity_eng_name" to it.commodity_eng_name
                    )
                })
                Reply(0, "success", mapOf("data" to "success"))
            }
            "chart/selContract" -> {
                val commodityNo = body["commodity_no"]?.asString.orEmpty()
                stream(session, "contract", data.commodities
                    .filter { it.exchange_no == body["exchange_no"]?.asString && (commodityNo.isEmpty() || it.commodity_no == commodityNo) }
                    .flatMap { commodity ->
                        commodity.contracts.map {
                            mapOf(
                                "commodity_type" to 70, "commodity_no" to commodity.commodity_no, "contract_no1" to it,
                                "contract_size" to commodity.contract_size, "exchange_no" to commodity.exchange_no
                            )
                        }
                    })
                Reply(0, "success", mapOf("data" to "success"))
            }
            "chart/atsMainContract" -> Reply(0, "success", data.commodities.map { mapOf("code" to it.commodity_no + "main(" + it.contracts[0] + ")") })
            "chart/selFund" -> trading.fund(session)
            "chart/selFee" -> {
                data.commodities.forEach {
                    session?.send("fee", mapOf("data" to mapOf("commodityNo" to it.commodity_no, "openCloseFee" to it.fee, "currencyNo" to it.trade_currency)))
                }
                Reply(0, "success", mapOf("data" to "success"))
            }
            "chart/selEarnest" -> {
                data.commodities.forEach {
                    session?.send("margin", mapOf("data" to mapOf(
                        "exchangeNo" to it.exchange_no, "commodityNo" to it.commodity_no, "calculateMode" to it.margin_mode,
                        "initialMargin" to it.margin, "sellInitialMargin" to it.margin, "currencyNo" to it.trade_currency
                    )))
                }
                Reply(0, "success", mapOf("data" to "success"))
            }
            "chart/currency" -> {
                data.rates.forEach {
                    session?.send("currency", mapOf("currency_no" to it.currency_no, "currency_group_no" to it.currency_group_no, "trade_rate" to it.trade_rate))
                }
                Reply(0, "success", data.rates.first())
            }
            "chart/AtsTradingTime" -> Reply(0, "success", listOf(mapOf(
                "contractId" to query["contractId"], "time" to query["time"],
                "slots" to listOf(market.sessionOpen.toString(), market.sessionClose.toString())
            )))
            "chart/getAtsKline" -> kline(query)
            "chart/selPosition" -> trading.positions(session)
            "chart/selOrder" -> trading.orders(session)
            "chart/seldeals" -> trading.deals(session)
            "chart/Order" -> trading.order(session, body)
            "chart/Modify" -> trading.modify(session, body)
            "chart/Cancel" -> trading.cancel(session, body)
            else -> Reply(404, "unknown endpoint $path", null)
        }
        reply(exchange, reply)
    }

    private fun reply(exchange: HttpExchange, reply: Reply) {
        val bytes = gson.toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.responseHeaders.add("Cache-Control", "no-store")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /**
     * Checks account, password and server type; the outcome goes to the caller's session as
     * `user login`, with code "" on success, "1" unknown account, "2" wrong password, "3" server
     * type not allowed.
     */
    private fun login(session: Session?, body: JsonObject): Reply {
        session ?: return Reply(-1001, "no session", null)
        val account = data.accounts.find { it.account == body["account"]?.asString }
        val code = when {
            account == null -> "1"
            account.password != body["password"]?.asString -> "2"
            body["login"]?.asInt !in account.server_types -> "3"
            else -> ""
        }
        if (code.isEmpty()) {
            // The account's other sessions are moved to new ids: their apps see a foreign id and log out.
            sessions.values.filter { it !== session && it.account === account }.forEach { old ->
                sessions.remove(old.sid)
                old.socket?.let { attach(it, newSession()) }
            }
            session.account = account
        }
        session.send("user login", mapOf("code" to code, "user_name" to account?.user_name.takeIf { code.isEmpty() }))
        return Reply(0, "success", if (code.isEmpty()) "success" else "fail")
    }

    /**
     * A page of bars, newest first: the latest `limit` without `id`, else those opened before `id`;
     * `next` is the oldest bar's open time, null when no older bar is left.
     */
    private fun kline(query: Map<String, String>): Reply {
        val quote = market.quotes[query["contractId"] + "_" + query["time"]] ?: return Reply(1, "unknown contract", null)
        val period = Market.periods[query["chartType"]?.toIntOrNull()] ?: return Reply(1, "unknown chart type", null)
        val before = query["id"]?.toLongOrNull() ?: Long.MAX_VALUE
        val older = quote.bars(period).filter { it.time < before }
        val page = older.takeLast(query["limit"]?.toIntOrNull() ?: 50)
        val next = if (page.isNotEmpty() && page.size < older.size) page.first().time.toString() else null
        return Reply(0, "success", mapOf("charts" to page.reversed().map { quote.chart(it) }, "next" to next))
    }

    private fun changePassword(session: Session?, body: JsonObject): Reply {
        val account = session?.account ?: return Reply(-1001, "not logged in", null)
        if (account.password != body["old_password"]?.asString) return Reply(1, "原密码错误", null)
        account.password = body["new_password"].asString
        return Reply(0, "success", mapOf("data" to "success"))
    }
}
