package com.example.lib_main

import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.example.lib_common.event.EventPush
import com.example.lib_framework.manager.ContractManager
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.module.ExchangeBean
import com.example.lib_framework.module.InstrumentInfoBean
import com.example.lib_framework.helper.ContractListProvide
import com.example.lib_main.adapter.ContractAdapter
import com.example.lib_main.module.ContractArg
import com.example.lib_main.ui.activity.ContractActivity
import com.example.lib_main.ui.fragment.ContractHomeFragment
import com.example.lib_net.manager.WebSocketEvent
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContractActivityTest : AppTestBase() {

    private fun ContractActivity.home() = page<ContractHomeFragment>()

    /**
     * The second tab of the page's tab strip shows the trades list.
     */
    private fun ContractHomeFragment.showTrades() = click((bindView.tab.getChildAt(0) as ViewGroup).getChildAt(1))

    /**
     * Returns the text of the view with the given id in each row now laid out in the list, top row
     * first.
     */
    private fun ContractHomeFragment.tradeTexts(id: Int): List<String> {
        idle()
        // before the first trade the list shows its empty view, which has none of the row's texts
        return (0 until bindView.rv.childCount).mapNotNull { bindView.rv.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    @Test
    fun mainListRowOpensLiveQuotePanelAndTrades() {
        val futures = openMain().futures()!!.bindView
        // The name is read before the tap so the opened page's title can be checked against the
        // row.
        val name = (futures.rvContract.adapter as ContractAdapter).data[1].name
        clickRow(futures.rvContract, 1)
        val home = (launchStarted() as ContractActivity).home()
        assertEquals(name, home.bindView.tvTitle.text)
        // The panel shows "-" until the first quote and book arrive.
        waitUntil("quote and book") { home.bindView.line1.tx2.text != "-" && home.bindView.line3.tx2.text != "-" }
        assertTrue(home.bindView.line1.tx2.text.toString().toDouble() > home.bindView.line2.tx2.text.toString().toDouble())

        home.showTrades()
        waitUntil("trades") { home.tradeTexts(R.id.tv_execute_lot).size >= 2 }
        // a trade is labelled once a book follows it
        assertTrue(home.tradeTexts(R.id.tv_kai_ping)[1].isNotEmpty())
    }

    /** Drives the page with frames for a contract the stand-in does not trade, so none of its own arrive. */
    @Test
    fun tradeKindFollowsOpenInterestAndBook() {
        login()
        val bean = ContractInfoBean().apply {
            name = "XX2701"; instrumentNo = "XX"; exchangeNo = "TEST"; contractNo = "2701"
        }
        // Opens the contract page through its route with a bean for XX2701, the way an app screen
        // navigates to it.
        ARouter.getInstance().build("/main/activity/contract").withSerializable("arg", ContractArg(bean, 3))
            .navigation(RuntimeEnvironment.getApplication())
        val home = (launchStarted() as ContractActivity).home()
        home.showTrades()
        // The symbol is instrument, exchange, "_" and contract ("XX" + "TEST" + "_" + "2701"), the
        // pattern quote() also uses; idling after each frame lets the page handle it before the
        // next.
        fun send(channel: WebSocketEvent, data: Map<String, String>) {
            EventPush.ins().send(channel.event, Gson().toJson(mapOf("symbol" to "XXTEST_2701", "data" to listOf(data))))
            idle()
        }
        // Baseline: open interest 10 and a book of bid 100 against ask 102, so a tick at 102
        // trades at the ask and one at 100 at the bid.
        val quote = mapOf(
            "last_price" to "101", "pre_close_price" to "100", "pre_settlement_price" to "100", "open_price" to "100",
            "highest_price" to "102", "lowest_price" to "99", "ask_price" to "102", "bid_price" to "100",
            "volume" to "30", "open_interest" to "10"
        )
        val book = mapOf("bid1_price" to "100", "bid1_volume" to "4", "ask1_price" to "102", "ask1_volume" to "6")
        send(WebSocketEvent.QUOTE, quote)
        send(WebSocketEvent.TICK, mapOf("price" to "102", "volume" to "2", "open_interest" to "10", "time" to "0"))
        send(WebSocketEvent.BOOK, book)
        send(WebSocketEvent.TICK, mapOf("price" to "100", "volume" to "1", "open_interest" to "10", "time" to "0"))
        send(WebSocketEvent.BOOK, book)
        // This tick trades at the bid while open interest falls from 10 to 8.
        send(WebSocketEvent.TICK, mapOf("price" to "100", "volume" to "3", "open_interest" to "8", "time" to "0"))
        send(WebSocketEvent.BOOK, book)

        // Rows are newest first: the lots 3, 1, 2 are the three ticks in reverse order, and each
        // label follows from that tick's side of the book and its change in open interest.
        assertEquals(listOf("多平", "空换", "多开"), home.tradeTexts(R.id.tv_kai_ping))
        assertEquals(listOf("-", "-", "2"), home.tradeTexts(R.id.tv_limit_down_price))
        assertEquals(listOf("3", "1", "2"), home.tradeTexts(R.id.tv_execute_lot))
        assertEquals("3", home.bindView.line7.tx4.text)
        // a close at the ask is a short closing
        send(WebSocketEvent.TICK, mapOf("price" to "102", "volume" to "1", "open_interest" to "7", "time" to "0"))
        send(WebSocketEvent.BOOK, book)
        assertEquals("空平", home.tradeTexts(R.id.tv_kai_ping)[0])
    }

    @Test
    fun backReselectsTheContractsInstrument() {
        val main = openMain()
        // Uses the catalogue loaded by openMain, since the stores are cleared before each test.
        val gold = ContractListProvide.list.values.flatten().first { it.name == "GC2704" }
        ContractManager.addOptionalContract(gold)
        click(main.getBindingView().tvOption)
        // The favourites page is the resumed fragment that is not the futures page.
        waitUntil("favourites page") { main.supportFragmentManager.fragments.any { it.isResumed && it !== main.futures() } }
        val optional = main.supportFragmentManager.fragments.first { it.isResumed && it !== main.futures() }
        clickRow(optional.view!!.findViewById(R.id.rv_contract), 0)
        val contract = launchStarted() as ContractActivity
        contract.home()
        // Back finishes the contract screen; destroy then tears it down as Android would, so the
        // main screen can react.
        contract.onBackPressedDispatcher.onBackPressed()
        destroy(contract)

        val futures = main.futures()!!.bindView
        @Suppress("UNCHECKED_CAST")
        val exchanges = (futures.rvExchange.adapter as com.chad.library.adapter.base.BaseQuickAdapter<ExchangeBean, *>).data
        // Exactly one exchange, COMEX, must be selected, and exactly one instrument, the gold
        // contract's.
        assertEquals(listOf("COMEX"), exchanges.filter { it.isSel }.map { it.title })
        @Suppress("UNCHECKED_CAST")
        val instruments = (futures.rvInstrument.adapter as com.chad.library.adapter.base.BaseQuickAdapter<InstrumentInfoBean, *>).data
        assertEquals(listOf(gold.instrumentEnName), instruments.filter { it.isSel }.map { it.en })
    }
}
