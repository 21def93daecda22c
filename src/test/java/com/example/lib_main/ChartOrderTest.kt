package com.example.lib_main

import com.example.lib_main.ui.activity.ContractActivity
import com.example.lib_main.ui.fragment.KLineChartFragment
import com.example.lib_main.ui.fragment.TimeLineChartFragment
import com.github.yf.stockchart.StockChart
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Orders placed from the chart pages: they rest among the working orders, each drawn as a line. */
@RunWith(RobolectricTestRunner::class)
class ChartOrderTest : AppTestBase() {

    /** A price well under the market, so that a buy there rests. */
    private fun ContractActivity.restingPrice(): String {
        // The page title is matched to the quote whose commodity number plus contract equals it;
        // first throws if no quote matches.
        val code = page<com.example.lib_main.ui.fragment.ContractHomeFragment>().bindView.tvTitle.text.toString()
        val quote = server.market.quotes.values.first { it.commodity.commodity_no + it.contract == code }
        // For example a last price of 4500.50 gives "4200.5", with no trailing zeros, the same
        // form that lines() produces.
        return (quote.last - BigDecimal(300)).stripTrailingZeros().toPlainString()
    }

    /**
     * Both sides are normalised with stripTrailingZeros and toPlainString, so 4200.50 on the chart
     * equals a typed "4200.5"; a null line list counts as empty.
     */
    private fun StockChart.lines() = drawLineList.orEmpty().map { it.price.toBigDecimal().stripTrailingZeros().toPlainString() to it.orderLot }

    @Test
    fun flashOrderAtALimitRestsAsALine() {
        val contract = openContract()
        val price = contract.restingPrice()
        click(contract.bindingView.tvKLine)
        val page = contract.page<KLineChartFragment>()
        waitUntil("bars") { page.bindView.chart.config.kEntities.isNotEmpty() }
        click(page.bindView.tvFlashOrder)
        // The buy-lots label is checked before any order, while the balance is untouched.
        assertAffordableLots(page.bindView.includeOrder.tvBuyNumTx, page.contractInfoBean)
        page.bindView.includeOrder.etPrice.setText(price)
        page.bindView.includeOrder.etNum.setText("2")
        click(page.bindView.includeOrder.rlBuy)
        contract.confirm()
        // Two lots typed in must show up as exactly one line at the typed price, carrying "2".
        waitUntil("working order line") { page.bindView.chart.lines() == listOf(price to "2") }
    }

    @Test
    fun flashPanelCloseSellsTheHeldLong() {
        val contract = openContract()
        click(contract.bindingView.tvKLine)
        val page = contract.page<KLineChartFragment>()
        waitUntil("bars") { page.bindView.chart.config.kEntities.isNotEmpty() }
        click(page.bindView.tvFlashOrder)
        val panel = page.bindView.includeOrder
        val bean = page.contractInfoBean
        val last = quote(bean).last
        // a buy over the market fills at once
        panel.etPrice.setText((last + BigDecimal(300)).stripTrailingZeros().toPlainString())
        panel.etNum.setText("1")
        click(panel.rlBuy)
        contract.confirm()
        // Waits until the panel offers a sell close for one held lot, which shows the buy has
        // filled.
        waitUntil("close label for the long") { panel.tvCloseAPositionTx.text == page.getString(R.string.s_close_a_position_sell) && panel.tvCloseAPositionNum.text.endsWith("(1)") }

        // a sell under the market closes it at once
        panel.etPrice.setText((last - BigDecimal(300)).stripTrailingZeros().toPlainString())
        click(panel.llCloseAPosition)
        contract.confirm()
        waitUntil("position closed") { panel.tvCloseAPositionNum.text == page.getString(R.string.s_no_position) }
    }

    @Test
    fun drawnLineOrderRestsShowsAgainAndIsDeleted() {
        val contract = openContract()
        val price = contract.restingPrice()
        click(contract.bindingView.tvTimeShare)
        val page = contract.page<TimeLineChartFragment>()
        waitUntil("line chart") { page.bindView.chart.config.kEntities.isNotEmpty() }
        click(page.bindView.ivDrawOrder)
        click(page.bindView.includeDrawLine.tvAdd)
        // Stands in for dragging the new line on the chart to the resting price.
        page.bindView.chart.orderPriceChangeListener.orderPriceChange(price)
        click(page.bindView.includeDrawLine.tvSave)
        contract.confirm()
        waitUntil("working order line") { page.bindView.chart.lines().map { it.first } == listOf(price) }

        // Switching to the order book page and back must not lose the working order's line.
        click(contract.bindingView.tvHandicap)
        click(contract.bindingView.tvTimeShare)
        assertEquals(listOf(price), page.bindView.chart.lines().map { it.first })

        // picking the line on the chart and dragging it, as its view does on a touch
        val line = page.bindView.chart.drawLineList.single()
        // Marks the existing line as picked for change by its order id, as a touch on it would, so
        // the save and delete below act on that order.
        page.bindView.chart.drawLineInfo.apply { orderId = line.orderId; change = true }
        // Moving the price 20 lower keeps the order under the market, so it still rests.
        val moved = (BigDecimal(price) - BigDecimal(20)).toPlainString()
        page.bindView.chart.orderPriceChangeListener.orderPriceChange(moved)
        click(page.bindView.includeDrawLine.tvSave)
        contract.confirm()
        waitUntil("line moved") { page.bindView.chart.lines().map { it.first } == listOf(moved) }

        page.bindView.chart.drawLineInfo.apply { orderId = line.orderId; change = true }
        click(page.bindView.includeDrawLine.tvDel)
        contract.confirm()
        waitUntil("line deleted") { page.bindView.chart.lines().isEmpty() }
    }
}
