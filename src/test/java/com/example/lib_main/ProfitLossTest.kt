package com.example.lib_main

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSONObject
import com.example.lib_common.module.UserCache
import com.example.lib_main.adapter.ProfitLossListAdapter
import com.example.lib_main.adapter.TradePositionLeftAdapter
import com.example.lib_main.ui.activity.ProfitLossCloseActivity
import com.example.lib_main.ui.activity.ProfitLossListActivity
import com.example.lib_main.ui.activity.ProfitLossOpenActivity
import com.example.lib_main.ui.fragment.ContractPositionFragment
import com.example.lib_main.ui.fragment.TradeFragment
import com.example.lib_net.manager.ApiManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProfitLossTest : AppTestBase() {

    /**
     * The trade page must hold exactly one positions page; single() throws otherwise.
     */
    private fun TradeFragment.positions() = childFragmentManager.fragments.filterIsInstance<ContractPositionFragment>().single()

    private fun ContractPositionFragment.rows() = (bindView.rvTradeListLeft.adapter as TradePositionLeftAdapter).data

    /** Opens the TP/SL order screen from the trade page and buys a lot with a take-profit of [tp] points (and a stop-loss of [sl]). */
    private fun buyWithTakeProfit(page: TradeFragment, tp: String, sl: String = ""): ProfitLossOpenActivity {
        click(page.bindView.ivPl)
        val open = launchStarted() as ProfitLossOpenActivity
        open.bindingView.etNum.setText("1")
        open.bindingView.etTpPx.setText(tp)
        open.bindingView.etSlPx.setText(sl)
        click(open.bindingView.tvOrder)
        open.confirm()
        // Exactly one row is expected, so callers start with no open position.
        waitUntil("position") { page.positions().rows().size == 1 }
        return open
    }

    /** Buys a lot with a take-profit, closes the TP/SL screen and opens the position row's actions. */
    private fun boughtPositionActions(page: TradeFragment): ContractPositionFragment {
        val open = buyWithTakeProfit(page, "1000")
        click(open.bindingView.ivBack)
        destroy(open)
        return page.positions().also { it.openRowActions() }
    }

    @Test
    fun openScreenFromTradePagePlacesAnOrderWithItsTakeProfit() {
        val (contract, page) = openTrade()
        val open = buyWithTakeProfit(page, "1000")
        assertEquals(contract.bindingView.root.context.let { page.contractInfoBean.name }, open.bindingView.tvContractName.text.toString())
    }

    @Test
    fun positionTpSlButtonOpensTheCloseScreen() {
        val (_, page) = openTrade()
        buyWithTakeProfit(page, "1000")
        val positions = page.positions()
        positions.openRowActions()
        click(positions.bindView.stopProfitAndStopLoss)
        val close = launchStarted() as ProfitLossCloseActivity
        assertEquals(page.contractInfoBean.name, close.bindingView.tvContractName.text.toString())
        // the bought position is closed by selling
        assertEquals("卖出平仓", close.bindingView.triggerMode.text.toString())
        // no price typed: the screen asks for one and sends nothing
        click(close.bindingView.tvOrder)
        assertTrue(!close.isFinishing)

        // a take-profit price for the position is saved and listed
        val bean = page.contractInfoBean
        val last = quote(bean).last
        // 800 above the last price, e.g. 2350.5 gives "3150.5" with no exponent or trailing zeros.
        val tp = (last + java.math.BigDecimal(800)).stripTrailingZeros().toPlainString()
        close.bindingView.etPrice.setText(tp)
        click(close.bindingView.tvOrder)
        close.confirm()
        val adapter = openList().adapter
        // Compared by value, so "3150.50" from the server matches "3150.5".
        waitUntil("saved take-profit") { adapter.data.any { it.triggerPrice?.toBigDecimal()?.compareTo(tp.toBigDecimal()) == 0 } }
    }

    private fun openList(): ProfitLossListActivity {
        ARouter.getInstance().build("/main/activity/profit_loss_list").navigation(RuntimeEnvironment.getApplication())
        return launchStarted() as ProfitLossListActivity
    }

    private val ProfitLossListActivity.adapter get() = bindingView.rv.adapter as ProfitLossListAdapter

    private fun ProfitLossListActivity.delete(row: Int) {
        idle()
        // The row's view holder only exists once layout has run, hence idle() first.
        click(bindingView.rv.findViewHolderForAdapterPosition(row)!!.itemView.findViewById(R.id.tv_delete))
        confirm()
    }

    @Test
    fun listScreenFromItsRouteDeletesOneLegThenTheOrder() {
        val (_, page) = openTrade()
        buyWithTakeProfit(page, "1000", "1000")
        val list = openList()
        val adapter = list.adapter
        waitUntil("take-profit and stop-loss rows") { adapter.data.size == 2 }

        // deleting the stop-loss keeps the take-profit on the server
        list.delete(adapter.data.indexOfFirst { it.triggerType == 2 })
        // Only the take-profit leg (type 1) remains.
        waitUntil("stop-loss deleted") { adapter.data.map { it.triggerType } == listOf(1) }

        // deleting the last leg cancels the order: the position keeps no take-profit
        list.delete(0)
        waitUntil("take-profit deleted") { adapter.data.isEmpty() }
    }

    @Test
    fun closingThePositionEndsItsTakeProfit() {
        val (contract, page) = openTrade()
        val positions = boughtPositionActions(page)
        click(positions.bindView.marketClosing)
        // A market close asks for confirmation on the contract screen.
        contract.confirm()
        waitUntil("closed") { positions.rows().isEmpty() }

        // a new position's list shows its own take-profit only, none left from the closed one
        buyWithTakeProfit(page, "2000")
        val adapter = openList().adapter
        waitUntil("take-profit row") { adapter.data.isNotEmpty() }
        // Exactly one row: the closed position's take-profit is gone.
        assertEquals(1, adapter.data.size)
    }

    @Test
    fun takeProfitClosesThePositionWhenThePriceCrossesIt() {
        val (_, page) = openTrade()
        buyWithTakeProfit(page, "1000")
        val bean = page.contractInfoBean
        val quote = quote(bean)
        // a take-profit for the long at a price already passed: the next step sells it
        runBlocking {
            ApiManager.api.createOrder(JSONObject().apply {
                put("contractId", bean.name); put("orderLot", "1"); put("expireType", 4); put("side", 5)
                // The take-profit lies 100 below the last price, so for the long it is already
                // passed.
                put("tpPrice", (quote.last - java.math.BigDecimal(100)).toPlainString()); put("orderType", 7); put("tradeType", 8888)
            })
        }
        waitUntil("position closed") { page.positions().rows().isEmpty() }
    }

    @Test
    fun closeScreenSubscribesTheQuotesOfItsContract() {
        val (contract, page) = openTrade()
        val positions = boughtPositionActions(page)
        click(positions.bindView.stopProfitAndStopLoss)
        // the screen covers the contract screen, whose pages drop their quotes on pause
        leaveAndReturn(contract) { close ->
            repeat(10) { Thread.sleep(20); idle() }
            assertTrue(quote(page.contractInfoBean).symbol in server.sessions.getValue(UserCache.reqId).subscriptions["QUOTE"].orEmpty())
            waitUntil("last price") { (close as ProfitLossCloseActivity).bindingView.tvLastPrice.text.isNotEmpty() }
        }
    }

    /**
     * Children are searched from last to first, so the last matching view wins; null if no text
     * matches.
     */
    private fun View.key(text: String): TextView? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (childCount - 1 downTo 0).firstNotNullOfOrNull { getChildAt(it).key(text) }
        else -> null
    }

    @Test
    fun openScreenTakesAClearedPriceAnEmptyBookAndDecimalPoints() {
        val (_, page) = openTrade()
        click(page.bindView.ivPl)
        val open = launchStarted() as ProfitLossOpenActivity
        val screen = open.bindingView
        // a typed price cleared again leaves a market order
        screen.etPrice.setText("100")
        screen.etPrice.setText("")
        click(screen.tvOrder)
        // With the price cleared, the field falls back to the market-price hint.
        assertEquals(open.getString(R.string.s_market_price), screen.etPrice.hint.toString())
        // the beyond-best price before any book has come
        click(screen.etPrice)
        // Tapped with no order book yet; the test only needs this and the order tap not to throw.
        click(screen.mainRoot.key(open.getString(R.string.s_sur_price))!!)
        click(screen.tvOrder)
        // stop-loss points with decimals step down by the lot key
        screen.etSlPx.setText("1.5")
        click(screen.etSlPx)
        click(screen.mainRoot.key(open.getString(R.string.keyboard_num_minus))!!)
        // The minus key steps by one: 1.5 - 1 = 0.5.
        assertEquals("0.5", screen.etSlPx.text.toString())
    }
}
