/*
 * Tests the time-share chart inside the contract screen: it charts the whole session and keeps
 * updating, the star adds and removes a favourite, and the indicator popups switch the chart's
 * indicators. openTimeLine opens a contract, taps the time-share tab, and waits until the chart
 * config holds entities. Tests read those entities from bindView.chart.config. lastBar returns the
 * last entity whose flag is not 1.
 */
package com.example.lib_main

import androidx.recyclerview.widget.RecyclerView
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.manager.ContractManager
import com.example.lib_framework.module.ChartTargetBean
import com.example.lib_main.ui.activity.ContractActivity
import com.example.lib_main.ui.fragment.TimeLineChartFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimeLineChartFragmentTest : AppTestBase() {

    private fun openTimeLine(): Pair<ContractActivity, TimeLineChartFragment> {
        val contract = openContract()
        click(contract.bindingView.tvTimeShare)
        val page = contract.page<TimeLineChartFragment>()
        // The fragment loads its data asynchronously, so every test waits here before reading the
        // chart.
        waitUntil("the day's line") { page.bindView.chart.config.kEntities.isNotEmpty() }
        return contract to page
    }

    private fun TimeLineChartFragment.lastBar() = bindView.chart.config.kEntities.last { it.flag != 1 }

    @Test
    fun timeLineChartsTheSessionLive() {
        val (_, page) = openTimeLine()
        val entities = page.bindView.chart.config.kEntities
        // More than 200 entities must carry a flag other than 1.
        assertTrue(entities.count { it.flag != 1 } > 200)
        // The very last entity, whatever its flag, must carry the session's close time.
        assertEquals(server.market.sessionClose, entities.last().time)
        waitUntil("price panel") { page.bindView.includePrice.tvLastPrice.text.isNotEmpty() }
        assertAffordableLots(page.bindView.includeOrder.tvBuyNumTx, page.contractInfoBean)

        // Records the last bar's close price now. The wait below passes only once a later update
        // changes it.
        val close = page.lastBar().closePrice
        waitUntil("live bar") { page.lastBar().closePrice != close }
    }

    @Test
    fun starAddsAndRemovesTheFavourite() {
        val (_, page) = openTimeLine()
        val name = page.bindView.tvTitle.text.toString()
        click(page.bindView.ivCollect)
        // The favourite list must be exactly this one name, so the tap adds it once.
        waitUntil("added") { ContractManager.optionalContractList.map { it.name } == listOf(name) }
        click(page.bindView.ivCollect)
        waitUntil("removed") { ContractManager.optionalContractList.isEmpty() }
    }

    @Test
    fun indicatorPopupsSwitchTheChartsIndicators() {
        // every indicator offered, as the indicator screens store them
        fun all(vararg names: String) = SpUtils.gson.toJson(names.mapIndexed { i, n -> ChartTargetBean(n, i + 1, true) })
        // Each name is stored with position i + 1 and the flag true. For example, "EMA" becomes
        // ChartTargetBean("EMA", 2, true).
        SpUtils.put("masterChartTargetList", all("MA", "EMA", "BOLL", "CLEAR"))
        SpUtils.put("auxiliaryChartTargetList", all("VOL", "MACD", "KDJ", "RSI"))
        val (contract, page) = openTimeLine()
        fun pick(row: Int) {
            val popup = contract.popup()
            clickRow(popup.findViewById<RecyclerView>(R.id.rv), row)
        }
        click(page.bindView.rlMasterType)
        // Row 1 is expected to be EMA, the second of the stored master list.
        pick(1)
        assertEquals("EMA", page.bindView.tvMasterType.text)
        click(page.bindView.rlAuxiliaryType)
        // Row 2 is expected to be KDJ, the third of the stored auxiliary list.
        pick(2)
        assertEquals("KDJ", page.bindView.tvAuxiliaryType.text)
    }
}
