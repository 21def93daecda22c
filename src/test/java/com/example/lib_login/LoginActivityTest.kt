/*
 * Robolectric tests for the login screen against a test server whose sessions are keyed by the
 * socket session id in UserCache.reqId. They cover the order of input checks, a wrong password,
 * and a successful login that remembers the account and opens the home page without the password
 * reaching the HTTP log. They also cover refilling fields from saved accounts, the password
 * visibility toggle, and switching to the simulated server after a refusal. Helpers fill and
 * submit the form and find the popup currently shown.
 */
package com.example.lib_login

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.lib_common.module.UserCache
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.module.AccountBean
import com.example.lib_login.login.AccountListTypeToken
import com.example.lib_login.login.LoginActivity
import com.example.lib_main.AppTestBase
import com.example.lib_main.ui.activity.MainActivity
import com.example.lib_net.error.LoginError
import com.example.lib_net.manager.ServerType
import com.example.lib_net.manager.UrlManager
import com.lxj.xpopup.core.BasePopupView
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : AppTestBase() {

    private fun LoginActivity.fill(account: String, password: String) {
        bindingView.etAccount.setText(account)
        bindingView.etPassword.setText(password)
    }

    /** Opens the login screen with the agreement accepted and its session open. */
    private fun openAgreed(): LoginActivity {
        // Set before launch, so the screen starts with the agreement already accepted.
        SpUtils.put("loginAgree", true)
        // Waits for a session id, since the checks below look the session up by it.
        return launch(LoginActivity::class.java).also { waitUntil("session") { UserCache.reqId.isNotEmpty() } }
    }

    private fun LoginActivity.submit(account: String, password: String) {
        fill(account, password)
        click(bindingView.btn)
    }

    private fun LoginActivity.popup(): BasePopupView? {
        val content = findViewById<ViewGroup>(android.R.id.content)
        // Popups are looked for among the content frame's children; the last one added is the top
        // one, and null means none is open.
        return (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<BasePopupView>().lastOrNull()
    }

    private fun savedAccounts(key: String): List<AccountBean> =
        SpUtils.mkv.decodeString(key)?.let { SpUtils.gson.fromJson(it, AccountListTypeToken().type) } ?: emptyList()

    @Test
    fun checksAgreementAccountAndPasswordFirst() {
        val activity = launch(LoginActivity::class.java)
        // Without the agreement, the hint toast comes first, even with both fields empty.
        click(activity.bindingView.btn)
        assertEquals(activity.getString(R.string.s_login_hint), ShadowToast.getTextOfLatestToast())

        click(activity.bindingView.ivAgree)
        assertTrue(SpUtils.getBoolean("loginAgree"))
        click(activity.bindingView.btn)
        assertEquals(activity.getString(R.string.s_qsrzh), ShadowToast.getTextOfLatestToast())

        // Account given but password empty, so the password prompt is the last check.
        activity.fill("demo", "")
        click(activity.bindingView.btn)
        assertEquals(activity.getString(R.string.s_qsrmm), ShadowToast.getTextOfLatestToast())
        // After the failed checks, no account is bound to a session under the current id.
        assertNull(server.sessions[UserCache.reqId]?.account)
    }

    @Test
    fun wrongPasswordShowsLoginError() {
        val activity = openAgreed()
        activity.submit("demo", "654321")
        waitUntil("login error") { ShadowToast.showedToast(LoginError.WRONG_PASSWORD.msg) }
        // The session exists but has no account bound, and no other page was started.
        assertNull(server.sessions.getValue(UserCache.reqId).account)
        assertNull(startedPage())
    }

    @Test
    fun loginRemembersAccountAndOpensHome() {
        val logged = mutableListOf<String>()
        // OkHttp's logger is raised to ALL and captured, so every line it writes can be searched
        // for the password.
        val httpLog = Logger.getLogger("okhttp3.OkHttpClient").apply { level = Level.ALL }
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        }
        httpLog.addHandler(handler)
        val activity = openAgreed()
        click(activity.bindingView.ivRememberPw)
        activity.submit("demo", "123456")
        waitUntil("home") { activity.isFinishing }
        httpLog.removeHandler(handler)
        // A null level makes the logger inherit its parent's level again.
        httpLog.level = null
        // the release build writes no request body to the log, so the password stays out of it
        assertTrue(logged.none { "123456" in it })

        assertEquals(MainActivity::class.java.name, startedPage())
        assertEquals("demo", server.sessions.getValue(UserCache.reqId).account?.account)
        assertEquals("demo", UserCache.accountId)
        // The saved "account" value is a display name, not the typed id.
        assertEquals("Demo Trader", SpUtils.getString("account", ""))
        // Remembering stores the typed id and password under the real-server key.
        assertEquals(listOf(AccountBean("demo", "123456", false)), savedAccounts("RealDiskServerAccount"))
    }

    @Test
    fun savedAccountPopupFillsFields() {
        val saved = listOf(AccountBean("demo", "123456", false), AccountBean("sim", "111111", false))
        SpUtils.put("rememberPassword", true)
        SpUtils.mkv.encode("RealDiskServerAccount", SpUtils.gson.toJson(saved))
        val activity = launch(LoginActivity::class.java)
        // The field starts with the last saved account, "sim", not the first.
        assertEquals("sim", activity.bindingView.etAccount.text.toString())

        click(activity.bindingView.ivSelAccount)
        val rows = activity.popup()!!.findViewById<RecyclerView>(R.id.rv)
        assertEquals(2, rows.adapter!!.itemCount)
        // Choosing row 0 fills both fields and closes the popup.
        clickRow(rows, 0)
        assertEquals("demo", activity.bindingView.etAccount.text.toString())
        assertEquals("123456", activity.bindingView.etPassword.text.toString())
        assertNull(activity.popup())
    }

    @Test
    fun passwordToggleShowsAndHidesPassword() {
        val activity = launch(LoginActivity::class.java)
        assertTrue(activity.bindingView.etPassword.transformationMethod is PasswordTransformationMethod)
        click(activity.bindingView.ivPasswordToggle)
        assertTrue(activity.bindingView.etPassword.transformationMethod is HideReturnsTransformationMethod)
        click(activity.bindingView.ivPasswordToggle)
        assertTrue(activity.bindingView.etPassword.transformationMethod is PasswordTransformationMethod)
    }

    @Test
    fun serverTypePopupPicksTheSimulatedServer() {
        val activity = openAgreed()
        // The server selected at start refuses "sim", so the screen stays open.
        activity.submit("sim", "123456")
        waitUntil("server type refused") { ShadowToast.showedToast(LoginError.SERVER_TYPE.msg) }
        assertFalse(activity.isFinishing)

        click(activity.bindingView.rlServer)
        // Row 1 of the server popup selects the simulated server.
        clickRow(activity.popup()!!.findViewById(R.id.rv), 1)
        assertEquals(activity.getString(R.string.s_mnzh), activity.bindingView.tvServerType.text)
        assertEquals(ServerType.AnalogServer, UrlManager.serverType)
        // The fields still hold sim / 123456, so one click logs in on the new server.
        click(activity.bindingView.btn)
        waitUntil("home") { activity.isFinishing }
        assertEquals("sim", server.sessions.getValue(UserCache.reqId).account?.account)
    }
}
