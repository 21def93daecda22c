/*
 * Robolectric tests of the K-line chart page: switching periods by tab and by the more-periods
 * picker, paging earlier bars, live updates of the last bar, the contract arrows, the favourite
 * star and the settings popup. openKLine opens a contract from the main list and waits for the
 * first period's bars. Screens opened from settings are driven inside leaveAndReturn, so the chart
 * page is stopped and resumed as on a device before its tabs and labels are checked.
 */
package com.example.lib_main

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.lib_common.module.UserCache
import com.example.lib_framework.helper.ContractDataProvide
import com.example.lib_framework.manager.ContractManager
import com.example.lib_framework.helper.ChartType
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.adapter.ChartPeriodAdapter
import com.example.lib_main.adapter.TabAdapter
import com.example.lib_main.ui.activity.ChartPeriodActivity
import com.example.lib_main.ui.activity.ContractActivity
import com.example.lib_main.ui.fragment.KLineChartFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KLineChartFragmentTest : AppTestBase() {

    private fun openKLine(): Pair<ContractActivity, KLineChartFragment> {
        val contract = openContract()
        click(contract.bindingView.tvKLine)
        val page = contract.page<KLineChartFragment>()
        waitUntil("first period's bars") { page.bars().isNotEmpty() }
        return contract to page
    }

    /**
     * Bars are the chart entries whose flag is not 1.
     */
    private fun KLineChartFragment.bars() = bindView.chart.config.kEntities.filter { it.flag != 1 }

    @Test
    fun periodTabLoadsPagesAndUpdatesTheLastBar() {
        val (_, page) = openKLine()
        // Tab 1 is the one-minute period: its bars are 60,000 ms apart, as checked below.
        clickRow(page.bindView.tab, 1)
        // One page of history holds 50 bars, and loading more on the left must add at least
        // another 50.
        waitUntil("a page of minute bars") { page.bars().size == 50 }
        page.bindView.chart.config.onLoadMoreListener.onLeftLoadMore()
        waitUntil("the page before") { page.bars().size >= 100 }
        val times = page.bars().map { it.time }
        // Earlier pages must be merged in time order with no bar repeated.
        assertEquals(times.sorted().distinct(), times)
        assertEquals(60_000L, times[1] - times[0])

        val close = page.bars().last().closePrice
        waitUntil("live bar") { page.bars().last().closePrice != close }
    }

    @Test
    fun morePeriodsPickerLoadsThePickedPeriod() {
        val (contract, page) = openKLine()
        // Tab 6 opens the picker of further periods instead of loading bars.
        clickRow(page.bindView.tab, 6)
        val popup = contract.popup()
        val periods = popup.findViewById<RecyclerView>(R.id.rv)
        idle()
        // A row may be a TextView itself or a view holding one with id tv_title.
        val row = (0 until periods.childCount).first { (periods.getChildAt(it) as? TextView ?: periods.getChildAt(it).findViewById(R.id.tv_title)).text == "3分" }
        clickRow(periods, row)
        assertEquals("3分", (page.bindView.tab.adapter as TabAdapter).data[6].title)
        // 180,000 ms between bars is three minutes.
        waitUntil("three-minute bars") { page.bars().size > 2 && page.bars().let { it[1].time - it[0].time } == 180_000L }
        val kline = server.sessions.getValue(UserCache.reqId).subscriptions
        // Switching must drop the subscription of the first period, daily, and keep only the
        // picked one.
        waitUntil("only the picked period subscribed") { kline["KLINE:d1"].isNullOrEmpty() && !kline["KLINE:m3"].isNullOrEmpty() }
    }

    @Test
    fun arrowsSwitchContractsAndStarTogglesTheFavourite() {
        val (_, page) = openKLine()
        val all = ContractDataProvide.contractTotalList
        val current = all.indexOfFirst { it.name == page.bindView.tvCode.text }
        click(page.bindView.ivTriangleRight)
        // The modulo wraps from the last contract back to the first.
        waitUntil("next contract") { page.bindView.tvCode.text == all[(current + 1) % all.size].name }
        click(page.bindView.ivTriangleLeft)
        waitUntil("back") { page.bindView.tvCode.text == all[current].name }

        click(page.bindView.llCollectCon)
        // Favourites start empty in each test, so after one tap the list holds just this contract.
        waitUntil("added") { ContractManager.optionalContractList.map { it.name } == listOf(all[current].name) }
        click(page.bindView.llCollectCon)
        waitUntil("removed") { ContractManager.optionalContractList.isEmpty() }
    }

    @Test
    fun chartSettingsSetTheNumberOfAuxiliaryPanes() {
        val (contract, page) = openKLine()
        click(page.bindView.ivSet)
        val popup = contract.popup()
        // Row 2 of the settings list gives three auxiliary panes: the third is shown and the
        // fourth hidden.
        clickRow(popup.findViewById(R.id.rv), 2)
        assertEquals(View.VISIBLE, page.bindView.rlAuxiliaryType3.visibility)
        assertEquals(View.GONE, page.bindView.rlAuxiliaryType4.visibility)
        // the K-line, the time bar and three panes
        assertEquals(5, page.bindView.chart.config.childChartFactories.size)
    }

    private fun ContractActivity.openSetting(row: Int) {
        click(page<KLineChartFragment>().bindView.ivSet)
        val popup = popup()
        click(popup.findViewById(row))
    }

    @Test
    fun periodScreenReordersTheTabs() {
        val (contract, page) = openKLine()
        contract.openSetting(R.id.ll_common_cycle)
        leaveAndReturn(contract) {
            val rv = (it as ChartPeriodActivity).bindingView.rv
            idle()
            click(rv.findViewHolderForAdapterPosition(2)!!.itemView.findViewById(R.id.iv_location))
        }
        val tabs = (page.bindView.tab.adapter as TabAdapter).data.map { it.title }
        // With the tabs at 日线, 1分, 5分, moving the third period to the front gives this order.
        assertEquals(listOf("5分", "日线", "1分"), tabs.take(3))
    }

    @Test
    fun addPeriodScreenRemovesAPeriodFromTheTabs() {
        val (contract, page) = openKLine()
        contract.openSetting(R.id.ll_common_cycle)
        leaveAndReturn(contract) { periods ->
            click((periods as ChartPeriodActivity).bindingView.tvAdd)
            // Taps the row at D1's ordinal, removing the daily period, so one minute becomes the
            // first period both on the period screen and in the tabs.
            leaveAndReturn(periods) { clickRow(it.findViewById(R.id.rv), ChartType.D1.ordinal) }
            assertEquals("1分", (periods.bindingView.rv.adapter as ChartPeriodAdapter).data.first().let { UiUtil.getChartType(periods, it.chartType.type) })
        }
        assertEquals("1分", (page.bindView.tab.adapter as TabAdapter).data.first().title)
    }

    @Test
    fun indicatorScreensChooseWhatTheChartOffers() {
        val (contract, page) = openKLine()
        contract.openSetting(R.id.ll_master_chart_set)
        leaveAndReturn(contract) {
            val rv = it.findViewById<RecyclerView>(R.id.rv)
            clickRow(rv, 1)
            clickRow(rv, 0)
        }
        // Row 1 then row 0 in the main-chart indicator screen must leave EMA shown; row 3 then row
        // 0 in the auxiliary screen must leave RSI.
        assertEquals("EMA", page.bindView.tvMasterType.text)
        contract.openSetting(R.id.ll_auxiliary_chart_set)
        leaveAndReturn(contract) {
            val rv = it.findViewById<RecyclerView>(R.id.rv)
            clickRow(rv, 3)
            clickRow(rv, 0)
        }
        assertEquals("RSI", page.bindView.tvAuxiliaryType1.text)
    }
}
