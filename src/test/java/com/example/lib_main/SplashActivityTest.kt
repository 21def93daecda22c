/*
 * Tests the splash screen: its layout, the version check against the fake server's version data,
 * the route to the login page, and the logout of a session left from an earlier login. The checks
 * that depend on asynchronous work poll with waitUntil before asserting.
 */
package com.example.lib_main

import android.view.ViewGroup
import android.widget.TextView
import com.example.lib_common.module.UserCache
import com.example.lib_login.login.LoginActivity
import com.example.lib_main.ui.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest : AppTestBase() {

    @Test
    fun startShowsSplashLayout() {
        val activity = launch(SplashActivity::class.java)
        val root = activity.getBindingView().root as ViewGroup
        // The binding's root must be the first child of the content frame, which shows the splash
        // set its view from the binding.
        assertEquals(root, activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        assertEquals(activity.getString(R.string.app_name), (root.getChildAt(0) as TextView).text)
    }

    @Test
    fun newerVersionShowsUpdateDialog() {
        // parts compare as numbers: 10 is above 9
        val app = RuntimeEnvironment.getApplication()
        // Sets the installed version through Robolectric's shadow package manager. This happens
        // before launch because the splash reads the version when it starts.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0.9"
        server.data.version.version = "1.0.10"
        val activity = launch(SplashActivity::class.java)
        waitUntil("update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(server.data.version.title, dialog.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(server.data.version.content, dialog.findViewById<TextView>(R.id.tv_msg).text)
        // UserCache.ver holds the installed version, "1.0.9", not the server's "1.0.10".
        assertEquals("1.0.9", UserCache.ver)
        // The splash stays open while the update dialog is up.
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun currentVersionGoesToLogin() {
        val activity = launch(SplashActivity::class.java)
        // The activity finishing is taken as the sign that it has routed on.
        waitUntil("login route") { activity.isFinishing }
        assertEquals(LoginActivity::class.java.name, startedPage())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun leftOverSessionIsLoggedOutFirst() {
        login()
        // The session object is fetched before launch, so the same object can be checked after the
        // splash logs out.
        val session = server.sessions.getValue(UserCache.reqId)
        assertEquals("demo", session.account?.account)

        val activity = launch(SplashActivity::class.java)
        waitUntil("login route") { activity.isFinishing }
        assertNull(session.account)
        // After logout, reqId is reset to the empty string.
        assertEquals("", UserCache.reqId)
        assertEquals(LoginActivity::class.java.name, startedPage())
    }
}
