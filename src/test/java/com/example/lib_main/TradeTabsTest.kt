/*
 * Tests the lower tabs of the trade page inside the contract screen. Positions are reversed and
 * then closed at market. A working limit order is listed, repriced and cancelled. A fill is shown
 * with its fee, and the trend chart loads and takes a weekly period. buy types a lot count, taps
 * buy and confirms, using whatever price field the test left. Tabs are switched by tapping tradeRv
 * rows 1, 3 and 4. tab finds the child fragment for each tab, and rows reads the position list's
 * data.
 */
package com.example.lib_main

import androidx.recyclerview.widget.RecyclerView
import com.example.lib_framework.helper.SideType
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.lib_framework.helper.OrderStatus
import com.example.lib_framework.module.OrderBean
import com.example.lib_main.adapter.TradeEntrustOrderAdapter
import com.example.lib_main.adapter.TradePositionLeftAdapter
import android.widget.TextView
import com.example.lib_main.ui.fragment.ContractChartFragment
import com.example.lib_main.ui.fragment.ContractEntrustFragment
import com.example.lib_main.ui.fragment.ContractTransactionFragment
import com.example.lib_main.ui.fragment.ContractEntryOrderFragment
import com.example.lib_main.ui.activity.ContractActivity
import com.example.lib_main.ui.fragment.ContractPositionFragment
import com.example.lib_main.ui.fragment.TradeFragment
import com.github.yf.stockchart.childchart.timebar.TimeBarConfig
import com.github.yf.stockchart.childchart.timebar.TimeBarFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TradeTabsTest : AppTestBase() {

    /**
     * The price field is left as the test set it; only the lot count is typed here.
     */
    private fun TradeFragment.buy(lots: String, contract: ContractActivity) {
        bindView.etNum.setText(lots)
        click(bindView.llBuy)
        contract.confirm()
    }

    /**
     * single() throws when there are no fragments of type T, or more than one, so a tab appearing
     * twice fails the test.
     */
    private inline fun <reified T> TradeFragment.tab() = childFragmentManager.fragments.filterIsInstance<T>().single()

    private fun ContractPositionFragment.rows() = (bindView.rvTradeListLeft.adapter as TradePositionLeftAdapter).data

    @Test
    fun positionRowClosesAtMarketAndReverses() {
        val (contract, page) = openTrade()
        page.buy("2", contract)
        val positions = page.tab<ContractPositionFragment>()
        // Waits for exactly one position row before opening its actions.
        waitUntil("position row") { (positions.bindView.rvTradeListLeft.adapter as RecyclerView.Adapter<*>).itemCount == 1 }
        positions.openRowActions()
        click(positions.bindView.backHand)
        contract.confirm()
        // reverse: the two bought lots are closed and two are sold to open
        waitUntil("reversed") { positions.rows().map { it.side to it.openLot } == listOf(SideType.SELL_MARKET.type to "2") }

        positions.openRowActions()
        click(positions.bindView.marketClosing)
        contract.confirm()
        waitUntil("closed") { positions.rows().isEmpty() }
    }

    @Test
    fun workingLimitOrderIsListedWithItsStatusAndCancelled() {
        val (contract, page) = openTrade()
        val bean = page.contractInfoBean
        val quote = quote(bean)
        // A buy limit 500 below the last price, which the test expects to stay queued rather than
        // fill.
        page.bindView.etPrice.setText((quote.last - java.math.BigDecimal(500)).toPlainString())
        page.buy("1", contract)
        val working = page.tab<ContractEntryOrderFragment>()
        val orders = working.bindView.rv.adapter as TradeEntrustOrderAdapter
        waitUntil("working order") { orders.data.size == 1 }
        val all = page.tab<ContractEntrustFragment>().bindView.rv.adapter as BaseQuickAdapter<OrderBean, *>
        // Today's orders must list only this order, with status QUEUED.
        waitUntil("today's orders") { all.data.map { it.orderStatus } == listOf(OrderStatus.QUEUED.type) }

        clickRow(page.bindView.tradeRv, 1)
        // A lambda, so each call fetches the current view holder; the row is rebound after the
        // price changes.
        val row = { working.bindView.rv.findViewHolderForAdapterPosition(0)!!.itemView }
        click(row().findViewById(R.id.tv_change))
        // Still 100 below the last price, so the changed order should also stay queued.
        val changed = (quote.last - java.math.BigDecimal(400)).toPlainString()
        page.bindView.etChangePrice.setText(changed)
        click(page.bindView.tvChangeEnter)
        // compareTo ignores scale, so for example "23500.0" matches "23500". singleOrNull gives
        // null unless there is exactly one order.
        waitUntil("price changed") { orders.data.singleOrNull()?.orderPrice?.toBigDecimal()?.compareTo(changed.toBigDecimal()) == 0 }

        // Lets the list rebind after the change before tapping revoke on the fresh row.
        idle()
        click(row().findViewById(R.id.tv_revoke))
        contract.confirm()
        waitUntil("cancelled") { orders.data.isEmpty() }
    }

    @Test
    fun dealsShowTheFillWithItsFeeAndTheTrendChartLoads() {
        val (contract, page) = openTrade()
        page.buy("3", contract)
        clickRow(page.bindView.tradeRv, 3)
        val deals = page.tab<ContractTransactionFragment>().bindView.rvTradeListRight
        // idle() runs inside the condition, so each poll lays the list out before its children are
        // counted.
        waitUntil("deal row") { idle(); deals.childCount == 1 }
        val row = deals.getChildAt(0)
        assertEquals("3", row.findViewById<TextView>(R.id.tv_trade_volume).text)
        // the fee table's 10 HKD a lot, in USD at 0.128
        assertEquals("3.84", row.findViewById<TextView>(R.id.s_handling_fee).text.toString().toBigDecimal().stripTrailingZeros().toPlainString())
        // the summary (the tab tapped again) averages the price by lots: one fill keeps its own
        val price = row.findViewById<TextView>(R.id.tv_transaction_price).text.toString()
        // Tapping the same tab again switches the list to the summary.
        clickRow(page.bindView.tradeRv, 3)
        // BigDecimal equality also compares scale, so the summary must show the price with the
        // same decimals as the fill row.
        assertEquals(price.toBigDecimal(), deals.getChildAt(0).findViewById<TextView>(R.id.tv_transaction_price).text.toString().toBigDecimal())

        clickRow(page.bindView.tradeRv, 4)
        val chart = page.tab<ContractChartFragment>()
        waitUntil("trend chart") { chart.bindView.klineChart.config.kEntities.any { it.flag != 1 } }
        // a period from the more-periods picker gets the time axis of its length
        clickRow(chart.bindView.tab, 6)
        val periods = contract.popup().findViewById<RecyclerView>(R.id.rv)
        idle()
        // Finds the weekly row by its title, not by a fixed index.
        clickRow(periods, (0 until periods.childCount).first { periods.getChildAt(it).findViewById<TextView>(R.id.tv_title).text == chart.getString(R.string.s_week_line) })
        val timeBar = chart.bindView.klineChart.config.childChartFactories.filterIsInstance<TimeBarFactory>().single()
        // A weekly period is expected to give a Year-type time axis.
        assertTrue(timeBar.childChartConfig.type is TimeBarConfig.Type.Year)
    }
}
