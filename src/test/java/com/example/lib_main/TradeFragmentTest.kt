package com.example.lib_main

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.lib_main.ui.activity.ContractActivity
import com.example.lib_main.ui.fragment.TradeFragment
import com.lxj.xpopup.core.BasePopupView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TradeFragmentTest : AppTestBase() {

    private fun openTrade(): Pair<ContractActivity, TradeFragment> {
        val contract = openContract()
        click(contract.bindingView.tvTrade)
        val page = contract.page<TradeFragment>()
        waitUntil("account summary") { page.bindView.tvEquity.text.isNotEmpty() }
        return contract to page
    }

    private fun ContractActivity.popup() = window.decorView.findViewById<ViewGroup>(android.R.id.content).let { it.getChildAt(it.childCount - 1) as BasePopupView }

    /** Confirms the order in the confirmation popup. */
    private fun ContractActivity.confirm() = click(popup().findViewById(com.example.lib_login.R.id.tv_confirm))

    @Test
    fun marketBuyThenOneTapCloseFlattensThePosition() {
        val (contract, page) = openTrade()
        page.bindView.etNum.setText("2")
        click(page.bindView.llBuy)
        contract.confirm()
        waitUntil("order result") { ShadowToast.getTextOfLatestToast() == "${page.bindView.tvTitle.text}  买 2 手" }
        waitUntil("position") { page.bindView.tvCloseAPosition.text.contains("2") }

        click(page.bindView.llCloseAPosition)
        contract.confirm()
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
        clickRow(rows, (0 until rows.childCount).first { (rows.getChildAt(it) as TextView).text == "USD" })
        assertEquals("USD", page.bindView.tvCurrencyType.text)
        assertEquals("权益:1000000.00", page.bindView.tvEquity.text)
    }
}
