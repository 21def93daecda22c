package com.example.lib_main

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSONObject
import com.example.lib_common.module.UserCache
import com.example.lib_main.ui.activity.SplashActivity
import com.example.lib_net.manager.ApiManager
import com.example.lib_net.manager.HttpManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest : AppTestBase() {

    /** Stands for the login screen, which is not in the build yet: shows that its route is asked for. */
    class LoginRoute : Activity()

    @Before
    fun routeLogin() {
        ARouter.getInstance().addRouteGroup {
            it["/login/activity/login"] =
                RouteMeta.build(RouteType.ACTIVITY, LoginRoute::class.java, "/login/activity/login", "login", -1, Int.MIN_VALUE)
        }
    }

    private fun startedRoute() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

    @Test
    fun startShowsSplashLayout() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val root = activity.getBindingView().root as ViewGroup
        assertEquals(root, activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        assertEquals(activity.getString(R.string.app_name), (root.getChildAt(0) as TextView).text)
    }

    @Test
    fun newerVersionShowsUpdateDialog() {
        server.data.version.version = "1.0.1"
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil("update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(server.data.version.title, dialog.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(server.data.version.content, dialog.findViewById<TextView>(R.id.tv_msg).text)
        assertEquals("1.0.0", UserCache.ver)
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun currentVersionGoesToLogin() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil("login route") { activity.isFinishing }
        assertEquals(LoginRoute::class.java.name, startedRoute())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun leftOverSessionIsLoggedOutFirst() {
        HttpManager.wsConnect()
        waitUntil("session id") { UserCache.reqId.isNotEmpty() }
        val session = server.sessions.getValue(UserCache.reqId)
        runBlocking {
            ApiManager.api.login(JSONObject().apply {
                put("account", "demo"); put("password", "123456"); put("login", 2)
            })
        }
        assertEquals("demo", session.account?.account)

        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil("login route") { activity.isFinishing }
        assertNull(session.account)
        assertEquals("", UserCache.reqId)
        assertEquals(LoginRoute::class.java.name, startedRoute())
        HttpManager.onClosing()
    }
}
