package com.example.lib_main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSONObject
import com.example.lib_common.module.UserCache
import com.example.lib_framework.helper.ContractListProvide
import com.example.lib_framework.helper.InstrumentListProvide
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.manager.ContractManager
import com.example.lib_framework.manager.SubscribeData
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.module.PositionDetail
import com.example.lib_main.adapter.TradePositionLeftAdapter
import com.example.lib_main.ui.activity.ContractActivity
import com.example.lib_main.ui.activity.MainActivity
import com.example.lib_main.ui.fragment.ContractPositionFragment
import com.example.lib_main.ui.fragment.FuturesFragment
import com.example.lib_main.ui.fragment.TradeFragment
import com.example.lib_main.utils.getMargin
import com.example.lib_net.manager.ApiManager
import com.example.lib_net.manager.HttpManager
import com.example.lib_net.manager.ServerType
import com.example.lib_net.manager.UrlManager
import com.lxj.xpopup.core.BasePopupView
import java.math.BigDecimal
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.android.controller.ActivityController
import server.TradingServer

/**
 * Starts the server stand-in on free ports for each test and points the app at it; afterwards
 * destroys the activities the test launched, closes the app's WebSocket and stops the stand-in.
 */
abstract class AppTestBase {

    /** Stands for a screen that is not in the build yet: shows that its route is asked for. */
    class RouteProbe : Activity()

    lateinit var server: TradingServer

    /**
     * Holds every screen launched here, in launch order. stopServer tears them down newest first.
     */
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun startServer() {
        // The app's in-memory stores outlive a test; each test starts from an empty app.
        ContractListProvide.list.clear()
        InstrumentListProvide.list.clear()
        ContractManager.optionalContractList.clear()
        SubscribeData.clear()
        UrlManager.serverType = ServerType.RealDiskServer
        server = TradingServer().start()
        System.setProperty("net.apiHost", server.apiUrl)
        System.setProperty("net.chartHost", server.chartUrl)
        System.setProperty("net.wsHost", server.wsUrl)
    }

    @After
    fun stopServer() {
        // runCatching keeps one screen that fails to tear down, or was already destroyed, from
        // stopping the cleanup of the rest and of the server.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        // Night mode is process-wide, so a change made by one test would carry into the next.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        HttpManager.onClosing()
        // Stopping the server only after it has seen every socket close means no connection is cut
        // mid-frame. This throws after 10 s.
        waitUntil("sockets closed") { server.sessions.values.all { it.socket == null } }
        server.stop()
        // EventBus delivers to the main thread through one looper message at a time; one left
        // unrun when the test's looper is reset would stop its deliveries for the next tests.
        Thread.sleep(100)
        idle()
    }

    /**
     * setup() takes the screen through create, start and resume. The controller is kept for
     * teardown.
     */
    fun <T : Activity> launch(page: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(page, intent).setup().also { controllers += it }.get()

    /** Destroys a screen that has finished, as Android would. */
    fun destroy(activity: Activity) {
        // Only a screen that has finished may be destroyed here. first() throws if the screen was
        // not launched through launch().
        assertTrue(activity.isFinishing)
        controllers.first { it.get() === activity }.pause().stop().destroy()
        idle()
    }

    /** Covers a screen by the one it opens, as Android would, and comes back to it when that one is closed. */
    fun leaveAndReturn(activity: Activity, away: (Activity) -> Unit) {
        val controller = controllers.first { it.get() === activity }
        controller.pause().stop()
        // The controller list's size before away runs is the index of the screen that away's
        // launchStarted adds.
        val index = controllers.size
        away(launchStarted())
        // the screen may have been recreated meanwhile: close the one its controller holds now
        val next = controllers[index]
        next.get().finish()
        next.pause().stop().destroy()
        // Brings the covered screen back through restart, start and resume, as on returning to it.
        controller.restart().start().resume()
        idle()
    }

    /** Turns the device to landscape, as Android tells each running screen. */
    fun rotate() {
        // "+land" changes only the orientation and keeps the other qualifiers.
        RuntimeEnvironment.setQualifiers("+land")
        controllers.filter { !it.get().isDestroyed }.forEach { it.configurationChange() }
        idle()
    }

    /** Launches the screen the app last asked for, as Android would. */
    fun launchStarted(): Activity {
        // Takes the started intent off the queue. With none queued, this throws.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /**
     * Also takes the intent off the queue, so a second call gives the next start, or null.
     */
    fun startedPage(): String? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

    fun probeRoute(path: String) {
        // The group is the first path segment, e.g. "main" for "/main/activity/contract". Index 1
        // skips the empty part before the leading slash.
        val group = path.split("/")[1]
        ARouter.getInstance().addRouteGroup {
            it[path] = RouteMeta.build(RouteType.ACTIVITY, RouteProbe::class.java, path, group, -1, Int.MIN_VALUE)
        }
    }

    /** Opens a session and logs it in, as the login screen does. */
    fun login(account: String = "demo", password: String = "123456") {
        HttpManager.wsConnect()
        // The login request is sent only once the server holds a session with a socket for the
        // app's request id, so that session is the one logged in.
        waitUntil("session id") { UserCache.reqId.isNotEmpty() && server.sessions[UserCache.reqId]?.socket != null }
        runBlocking {
            ApiManager.api.login(JSONObject().apply { put("account", account); put("password", password); put("login", 2) })
        }
        UserCache.putAccountId(account)
    }

    /** Logs in and opens the main screen once its catalogue has loaded. */
    fun openMain(): MainActivity {
        login()
        val activity = launch(MainActivity::class.java)
        // The loading dialog must be up right after launch. Its closing, together with the futures
        // page, marks the catalogue as loaded.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitUntil("catalogue") { !ShadowDialog.getLatestDialog().isShowing && activity.futures() != null }
        return activity
    }

    /** Opens the contract of a row of the main list, as the user taps it. */
    fun openContract(row: Int = 1): ContractActivity {
        // Row 1 by default. The futures page must exist, or !! throws.
        val futures = openMain().futures()!!.bindView
        clickRow(futures.rvContract, row)
        return launchStarted() as ContractActivity
    }

    inline fun <reified T : Fragment> ContractActivity.page(): T = supportFragmentManager.fragments
        .filterIsInstance<NavHostFragment>().single().childFragmentManager.fragments.filterIsInstance<T>().single()

    /**
     * The drawer popup is taken as the second child of the content view, after the screen's
     * layout. The cast fails if the drawer is not open.
     */
    fun MainActivity.drawerRow(position: Int) =
        (window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(1) as BasePopupView)
            .findViewById<LinearLayout>(R.id.ll_drawer).getChildAt(position)

    /** Opens a contract of the main list on its trade page, once the account summary has come. */
    fun openTrade(): Pair<ContractActivity, TradeFragment> {
        val contract = openContract()
        click(contract.bindingView.tvTrade)
        val page = contract.page<TradeFragment>()
        waitUntil("account summary") { page.bindView.tvEquity.text.isNotEmpty() }
        return contract to page
    }

    /** The server stand-in's quote of a contract. */
    fun quote(bean: ContractInfoBean) = server.market.quotes.getValue(bean.instrumentNo + bean.exchangeNo + "_" + bean.contractNo)

    /** Waits for a buy-lots label ("数量<=n") and checks that n is the most whole lots the USD balance pays margin for. */
    fun assertAffordableLots(label: TextView, bean: ContractInfoBean) {
        waitUntil("affordable lots") { label.text.contains("<=") }
        val lots = BigDecimal(label.text.toString().substringAfter("<="))
        val available = BigDecimal(SubscribeData.fundList.getValue("OTHERUSD").available)
        val margin = BigDecimal(getMargin(bean.exchangeNo + bean.instrumentNo, SideType.BUY.type, bean.contractSize, bean.lastPrice))
        // Example: with 10000 available and a margin of 3000, n must be 3, since 3 × 3000 ≤ 10000
        // < 4 × 3000.
        assertTrue("$lots lots at $margin for $available", lots * margin <= available && (lots + BigDecimal.ONE) * margin > available)
    }

    /**
     * Taps a position row of the trade page and waits for its actions (reverse, market close, TP/SL).
     * A refresh of the positions, as after each fill, rebuilds the rows and hides the actions: the new row is tapped.
     */
    fun ContractPositionFragment.openRowActions() {
        val adapter = bindView.rvTradeListLeft.adapter as TradePositionLeftAdapter
        var tapped: PositionDetail? = null
        waitUntil("position actions") {
            // Rows are compared by identity. A refresh brings new objects, so the new first row is
            // tapped again.
            if (adapter.data.firstOrNull() !== tapped) {
                tapped = adapter.data.firstOrNull()
                clickRow(bindView.rvTradeListLeft, 0)
            }
            bindView.llPositionTrade.visibility == View.VISIBLE
        }
    }

    /** The popup shown last over the screen. */
    fun Activity.popup() = window.decorView.findViewById<ViewGroup>(android.R.id.content).let { it.getChildAt(it.childCount - 1) as BasePopupView }

    /** Confirms the popup shown last (an order, a cancel, a change). */
    fun Activity.confirm() = click(popup().findViewById(com.example.lib_login.R.id.tv_confirm))

    fun MainActivity.futures() = supportFragmentManager.fragments.filterIsInstance<FuturesFragment>().firstOrNull()

    /**
     * Runs the paused main looper over 100 ms of its clock, including tasks posted for within that
     * time.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    fun click(view: View) {
        view.performClick()
        idle()
    }

    fun clickRow(list: RecyclerView, position: Int) {
        // Idling first lets the list lay out its rows. !! throws if the row is not laid out.
        idle()
        click(list.findViewHolderForAdapterPosition(position)!!.itemView)
    }

    /** Runs the main looper until the condition holds; network replies arrive on other threads. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        // Waits at most 10 s of real time between checks of the condition.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            idle()
        }
    }
}
