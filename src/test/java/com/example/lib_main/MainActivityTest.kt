/*
 * Robolectric tests that drive the main screen against a test server (`server`) and check what it
 * shows and what it changes. Most tests start from `openMain()`, act on views with `click` and
 * `clickRow`, and wait with `waitUntil` for asynchronous results. They then compare adapter data,
 * laid-out row texts, the next started activity or the server's per-session state. Quote checks
 * read the QUOTE subscription set of the session keyed by `UserCache.reqId`, so a test waits for
 * the screen to subscribe before comparing that set. Some tests also call `ContractManager` and
 * `ContractListProvide` directly, then switch tabs so the screen picks the change up.
 */
package com.example.lib_main

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.lib_common.event.EventPush
import com.example.lib_common.module.UserCache
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.ext.formatPrice
import com.example.lib_framework.helper.ContractListProvide
import com.example.lib_framework.helper.Exchange
import com.example.lib_framework.manager.ContractManager
import com.example.lib_framework.manager.FileManager
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_login.login.LoginActivity
import com.example.lib_login.login.PasswordActivity
import com.example.lib_main.adapter.ContractAdapter
import com.example.lib_main.module.ContractArg
import com.example.lib_main.ui.activity.AboutUsActivity
import com.example.lib_main.ui.activity.ContractActivity
import com.example.lib_main.ui.activity.CustomerServiceActivity
import com.example.lib_main.ui.activity.MainActivity
import com.example.lib_main.ui.activity.OptionalContractManagementActivity
import com.example.lib_main.ui.activity.SettingActivity
import com.example.lib_main.ui.fragment.OptionalFragment
import com.example.lib_net.manager.WebSocketEvent
import com.google.gson.Gson
import com.lxj.xpopup.core.BasePopupView
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTestBase() {

    /**
     * Null until the favourites tab has been shown at least once, so callers wait for `isResumed`
     * before using `!!`.
     */
    private fun MainActivity.optional() = supportFragmentManager.fragments.filterIsInstance<OptionalFragment>().firstOrNull()

    /**
     * Reads the adapter's data rather than the views, so rows that are not laid out are still
     * listed. The cast throws if the list uses another adapter.
     */
    private fun RecyclerView.names() = (adapter as ContractAdapter).data.map { it.name }

    /**
     * Idles first so pending layout has run, then reads only attached children; rows scrolled off
     * screen are not returned. Every child must hold a TextView with `id`.
     */
    private fun RecyclerView.texts(id: Int): List<String> {
        idle()
        return (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    /**
     * `getValue` throws if the server has no session for the current `reqId`; `orEmpty` gives an
     * empty set before any QUOTE subscription exists.
     */
    private fun quotes() = server.sessions.getValue(UserCache.reqId).subscriptions["QUOTE"].orEmpty()

    @Test
    fun mainScreenShowsCatalogueWithLiveQuotes() {
        val activity = openMain()
        val futures = activity.futures()!!.bindView
        // The exchange tabs come in this fixed order, with the main tab first. While that tab is
        // selected, the instrument list holds only its single header entry.
        assertEquals(listOf("Main", "HKEX", "SGX", "CME", "COMEX", "NYMEX", "CBOT", "EUREX"), futures.rvExchange.texts(R.id.tv_title))
        assertEquals(listOf("全部"), futures.rvInstrument.texts(R.id.tv_title))
        // Each commodity contributes one main row: its code followed by its first contract, e.g.
        // "GC" + "2702" gives "GC2702".
        assertEquals(server.data.commodities.map { it.commodity_no + it.contracts[0] }, futures.rvContract.names())
        // "-" is the placeholder shown until a quote has reached the row.
        waitUntil("live quotes") { futures.rvContract.texts(R.id.tv_lastPrice).all { it != "-" } }
        val first = (futures.rvContract.adapter as ContractAdapter).data[0]
        val quote = quote(first)
        // The row's previous close is copied from the quote's `pre_close_price` field.
        assertEquals(quote.fields()["pre_close_price"], first.preClosingPrice)
        assertTrue(futures.rvContract.texts(R.id.tv_changeRate).all { it.endsWith("%") })
    }

    @Test
    fun switchingExchangeAndInstrumentChangesRowsAndSubscriptions() {
        val futures = openMain().futures()!!
        // One subscription per commodity means the main tab is fully subscribed, so the set checks
        // below start from a known state.
        waitUntil("main subscribed") { quotes().size == server.data.commodities.size }
        // The HKEX id is passed as a row position: it is the second tab, position 1 in the list
        // checked above.
        clickRow(futures.bindView.rvExchange, Exchange.HKEX.id)
        assertEquals(listOf("全部", "恒生指数", "小型恒指"), futures.bindView.rvInstrument.texts(R.id.tv_title))
        assertEquals(listOf("HSI2701", "HSI2702", "MHI2701", "MHI2702"), futures.bindView.rvContract.names())
        // Symbols are instrument + exchange + "_" + contract, e.g. "HSI" + "HKEX" + "_2701".
        // Switching exchange replaces the whole set, so none of the main-tab symbols remain.
        waitUntil("HKEX subscribed") { quotes() == setOf("HSIHKEX_2701", "HSIHKEX_2702", "MHIHKEX_2701", "MHIHKEX_2702") }

        // Position 2 is the second instrument after the header entry, the one whose contracts
        // start with MHI.
        clickRow(futures.bindView.rvInstrument, 2)
        assertEquals(listOf("MHI2701", "MHI2702"), futures.bindView.rvContract.names())
        waitUntil("MHI subscribed") { quotes() == setOf("MHIHKEX_2701", "MHIHKEX_2702") }
    }

    @Test
    fun rateToggleShowsChangeOrChangePercent() {
        val futures = openMain().futures()!!.bindView
        waitUntil("live quotes") { futures.rvContract.texts(R.id.tv_lastPrice).all { it != "-" } }
        // Each tap on the rate header flips the column between absolute change (no "%") and change
        // percent.
        click(futures.rlRate)
        assertEquals("涨跌", futures.tvRate.text)
        assertTrue(futures.rvContract.texts(R.id.tv_changeRate).none { it.endsWith("%") })
        click(futures.rlRate)
        assertEquals("涨跌幅", futures.tvRate.text)
        assertTrue(futures.rvContract.texts(R.id.tv_changeRate).all { it.endsWith("%") })
    }

    @Test
    fun favouritesTabListsFavouritesWithLiveQuotes() {
        val activity = openMain()
        click(activity.getBindingView().tvOption)
        waitUntil("favourites page") { activity.optional()?.isResumed == true }
        val list = activity.optional()!!.bindView.rvContract
        idle()
        // With no favourites, the list's first child is an empty view whose first child is the
        // text checked here.
        assertEquals("暂无数据", ((list.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).text)

        // Main-tab contracts are stored under the negated MAIN id, which keeps them apart from the
        // exchange lists with positive keys.
        val gold = ContractListProvide.list.getValue(-Exchange.MAIN.id).first { it.name == "GC2702" }
        // The favourite is added behind the screen's back, so the tab is left and reopened for the
        // page to reload its list.
        ContractManager.addOptionalContract(gold)
        click(activity.getBindingView().tvFutures)
        click(activity.getBindingView().tvOption)
        assertEquals(listOf("GC2702"), list.names())
        waitUntil("favourite subscribed") { "GCCOMEX_2702" in quotes() }
        // `showNum` rising after this point proves that a quote arrived after the subscription,
        // not before it.
        val updates = gold.showNum
        waitUntil("favourite quote") { gold.showNum > updates }
        assertEquals(listOf(gold.lastPrice.formatPrice()), list.texts(R.id.tv_lastPrice))

        // a contract with no previous close yet is quoted with no change rate
        val fresh = ContractInfoBean().apply { name = "XX2701"; code = "XX2701"; instrumentNo = "XX"; exchangeNo = "TEST"; contractNo = "2701" }
        // The TEST exchange is not in the server's catalogue, so this contract only ever gets the
        // quote pushed below.
        ContractManager.addOptionalContract(fresh)
        click(activity.getBindingView().tvFutures)
        click(activity.getBindingView().tvOption)
        val quote = mapOf(
            "last_price" to "101", "pre_close_price" to "0", "pre_settlement_price" to "0", "open_price" to "101",
            "highest_price" to "101", "lowest_price" to "101", "ask_price" to "102", "bid_price" to "100",
            "volume" to "1", "open_interest" to "1"
        )
        // The quote goes straight onto `EventPush` under the QUOTE event, skipping the server. Its
        // symbol follows instrumentNo + exchangeNo + "_" + contractNo.
        EventPush.ins().send(WebSocketEvent.QUOTE.event, Gson().toJson(mapOf("symbol" to "XXTEST_2701", "data" to listOf(quote))))
        waitUntil("quote without previous close") { fresh.lastPrice == "101" }
        // With `pre_close_price` at "0", the change rate must come out as "0" rather than a
        // computed ratio.
        assertEquals("0", fresh.changeRate)
    }

    @Test
    fun drawerRowsOpenTheirScreens() {
        val activity = openMain()
        // Rows 4 and 6 are left out: cache clearing and log-out are checked by their own tests
        // below.
        listOf(0, 1, 2, 3, 5).forEach { position ->
            click(activity.getBindingView().ivMenu)
            click(activity.drawerRow(position))
            val expected = when (position) {
                0 -> SettingActivity::class.java.name
                1 -> OptionalContractManagementActivity::class.java.name
                2 -> AboutUsActivity::class.java.name
                3 -> CustomerServiceActivity::class.java.name
                else -> PasswordActivity::class.java.name
            }
            assertEquals(expected, startedPage())
        }
    }

    @Test
    fun drawerClearsCacheAndShowsNewSize() {
        val activity = openMain()
        // A 10 × 1024-byte file, so the size label should read 10 KB.
        val file = File(FileManager.getImageDirectory(activity), "chart.png").apply { writeBytes(ByteArray(10 * 1024)) }
        click(activity.getBindingView().ivMenu)
        // Drawer row 4 carries the cache size label; its text ends in "KB".
        val size = activity.drawerRow(4).findViewById<TextView>(R.id.tv_cache)
        val before = size.text.toString()
        // the images folder lies inside the cache folder: its file counts once
        assertEquals(10, before.removeSuffix("KB").toDouble().toInt())
        click(activity.drawerRow(4))
        waitUntil("new size") { size.text.toString() != before }
        // Clearing deletes the file itself, not just the figure shown.
        assertFalse(file.exists())
    }

    @Test
    fun logOutAfterConfirmationReturnsToLogin() {
        val activity = openMain()
        // The session is captured before logging out, because `reqId` is cleared afterwards.
        val session = server.sessions.getValue(UserCache.reqId)
        click(activity.getBindingView().ivMenu)
        click(activity.drawerRow(6))
        // The confirmation popup is added to the content view after the activity layout, so it
        // sits at index 1.
        val hint = activity.window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(1) as BasePopupView
        assertEquals(activity.getString(R.string.s_enter_log_out), hint.findViewById<TextView>(R.id.tv_hint).text)
        click(hint.findViewById(R.id.tv_confirm))
        waitUntil("login screen") { activity.isFinishing }
        assertEquals(null, session.account)
        // Log-out resets `reqId` to an empty string rather than null.
        assertEquals("", UserCache.reqId)
        assertEquals(LoginActivity::class.java.name, startedPage())
    }

    @Test
    fun backTwiceExitsWithTipBetween() {
        val activity = openMain()
        // The first back press only shows a toast and keeps the activity open.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(activity.getString(R.string.app_exit_one_more_press), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loginElsewhereForcesLogout() {
        val activity = openMain()
        val other = OkHttpClient()
        val ids = mutableListOf<String>()
        // A second client opens its own socket. The first message it receives carries that
        // session's id, which is collected in `ids`.
        val socket = other.newWebSocket(Request.Builder().url(server.wsUrl).build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                ids += SpUtils.gson.fromJson(text, Map::class.java)["id"] as String
            }
        })
        waitUntil("second session") { ids.isNotEmpty() }
        // Logs the same demo account in through `chart/UseLogin`, passing the second session's id
        // as JSON in `X-API-TOKEN`. The first session, held by the activity, is then forced out.
        other.newCall(Request.Builder().url(server.apiUrl + "chart/UseLogin").header("X-API-TOKEN", "{\"id\":\"${ids[0]}\"}")
            .post("{\"account\":\"demo\",\"password\":\"123456\",\"login\":2}".toRequestBody()).build()).execute().close()
        waitUntil("forced logout") { activity.isFinishing }
        assertEquals(LoginActivity::class.java.name, startedPage())
        // The account now belongs to the second session.
        assertEquals("demo", server.sessions.getValue(ids[0]).account?.account)
        // Close code 1000 is the WebSocket normal closure.
        socket.close(1000, null)
    }

    @Test
    fun catalogueMarksMainContractsAndSortsLists() {
        openMain()
        val main = ContractListProvide.list.getValue(-Exchange.MAIN.id)
        // One main contract per commodity.
        assertEquals(server.data.commodities.size, main.size)
        assertTrue(main.all { it.isMajor })
        val all = ContractListProvide.list.filterKeys { it > 0 }.values.flatten()
        assertEquals(server.data.commodities.sumOf { it.contracts.size }, all.size)
        // The contracts marked major across all exchange lists are exactly the main list.
        assertEquals(main.toSet(), all.filter { it.isMajor }.toSet())
        ContractListProvide.list.filterKeys { it != -Exchange.MAIN.id }.values.forEach { assertEquals(it.map { c -> c.name }.sorted(), it.map { c -> c.name }) }
    }

    @Test
    fun savedOrderDefaultsAndFavouritesFollowTheContractNotItsSessionId() {
        // saved in an earlier session: its id now belongs to another contract
        val saved = ContractInfoBean().apply {
            id = 12
            code = "GC2704"
            orderDefaultNum = "5"
            orderDefaultSup = "7"
            isOpenSpSlPoint = true
        }
        // The saved list is written to storage before `openMain` loads the catalogue, so loading
        // merges it into the fresh contracts.
        SpUtils.mkv.encode("contractList", SpUtils.gson.toJson(listOf(saved)))
        ContractManager.optionalContractList.add(saved)
        openMain()
        val all = ContractListProvide.list.filterKeys { it > 0 }.values.flatten()
        // The saved settings are found on the contract with the same code, even though its id
        // differs.
        val contract = all.first { it.code == "GC2704" }
        assertEquals("5", contract.orderDefaultNum)
        assertEquals("7", contract.orderDefaultSup)
        assertTrue(contract.isOpenSpSlPoint)
        assertTrue(contract.collected && ContractManager.contractCollected(contract))
        val other = all.first { it.id == 12 }
        // The contract now holding id 12 keeps the default lot "1" and is not a favourite.
        assertEquals("1", other.orderDefaultNum)
        assertFalse(other.collected || ContractManager.contractCollected(other))
        // `takeIf` turns a missing match (-1) into null, so this fails if the stored JSON lost
        // `orderDefaultNum` "5".
        assertNotEquals(null, SpUtils.mkv.decodeString("contractList")!!.indexOf("\"orderDefaultNum\":\"5\"").takeIf { it >= 0 })
    }

    @Test
    fun tradeButtonOpensTheFirstContractOnceTheCatalogueHasLoaded() {
        login()
        // Launched directly instead of through `openMain`, so the trade button can be tapped
        // before the catalogue has loaded.
        val activity = launch(MainActivity::class.java)
        // tapped while the catalogue is still loading: nothing opens
        click(activity.getBindingView().ivTrade)
        assertNull(startedPage())
        // Ready once the loading dialog is gone and the futures page exists.
        waitUntil("catalogue") { !ShadowDialog.getLatestDialog().isShowing && activity.futures() != null }
        click(activity.getBindingView().ivTrade)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ContractActivity::class.java.name, intent.component!!.className)
        // The trade button opens the contract screen with index 3, while a search row opens it
        // with index 0.
        assertEquals(3, (intent.getSerializableExtra("arg") as ContractArg).index)
    }
}
