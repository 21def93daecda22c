package com.example.lib_main

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.lib_common.module.UserCache
import com.example.lib_main.ui.fragment.TradeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TradeFragmentTest : AppTestBase() {

    @Test
    fun marketBuyThenOneTapCloseFlattensThePosition() {
        val (contract, page) = openTrade()
        // whole lots of the USD balance over the HKD margin in USD: 1000000 / (24000 x 0.128) = 325.5
        waitUntil("affordable lots") { page.bindView.tvBuyNumTx.text.contains("<=") }
        // 325.5 shows as 325: only whole lots are offered.
        assertEquals(page.getString(R.string.s_amount) + "<=325", page.bindView.tvBuyNumTx.text.toString())
        // a price typed and cleared again leaves the market order
        page.bindView.etPrice.setText("100")
        page.bindView.etPrice.setText("")
        page.bindView.etNum.setText("2")
        click(page.bindView.llBuy)
        contract.confirm()
        // The toast is the title, two spaces, then the side and lots.
        waitUntil("order result") { ShadowToast.getTextOfLatestToast() == "${page.bindView.tvTitle.text}  买 2 手" }
        waitUntil("position") { page.bindView.tvCloseAPosition.text.contains("2") }

        click(page.bindView.llCloseAPosition)
        contract.confirm()
        // The position text reads exactly this when nothing is held.
        waitUntil("flat") { page.bindView.tvCloseAPosition.text == "无持仓" }
    }

    @Test
    fun accountSummaryTotalsCurrenciesAndShowsTheChosenOne() {
        val (contract, page) = openTrade()
        page.bindView.etNum.setText("1")
        click(page.bindView.llBuy)
        contract.confirm()
        // the contract trades in HKD: its fee lowers the total, not the USD account
        waitUntil("fee charged") { page.bindView.tvEquity.text != "权益:1000000.00" }
        click(page.bindView.rlCurrency)
        val rows = contract.popup().findViewById<RecyclerView>(R.id.rv)
        idle()
        // The row is found by its text rather than its index, and this throws if there is no USD
        // row.
        clickRow(rows, (0 until rows.childCount).first { (rows.getChildAt(it) as TextView).text == "USD" })
        assertEquals("USD", page.bindView.tvCurrencyType.text)
        // USD equity is untouched by the HKD fee.
        assertEquals("权益:1000000.00", page.bindView.tvEquity.text)
    }

    @Test
    fun turningToLandscapeKeepsTheSessionAndTheTradePage() {
        val (contract, _) = openTrade()
        rotate()
        // the main and contract screens handle the turn themselves: neither is recreated, so none logs out
        assertFalse(contract.isDestroyed)
        // getValue throws if the session was dropped during the turn.
        assertNotNull(server.sessions.getValue(UserCache.reqId).account)
    }
}
