package com.example.lib_login

import com.example.lib_common.module.UserCache
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.module.AccountBean
import com.example.lib_login.login.LoginActivity
import com.example.lib_login.login.PasswordActivity
import com.example.lib_main.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PasswordActivityTest : AppTestBase() {

    /**
     * Fills the old, new and repeated password fields and taps the submit button; click idles the
     * main looper so a toast or request has started before the caller checks.
     */
    private fun PasswordActivity.fill(old: String, new: String, again: String) {
        bindingView.etOldPassword.setText(old)
        bindingView.etNewPassword.setText(new)
        bindingView.etEnterPassword.setText(again)
        click(bindingView.btn)
    }

    @Test
    fun forgotPasswordOpensPasswordScreen() {
        val activity = launch(LoginActivity::class.java)
        click(activity.bindingView.tvForgetPassword)
        assertEquals(PasswordActivity::class.java.name, startedPage())
    }

    @Test
    fun checksFieldsThenChangesPasswordAndLogsOut() {
        // The saved account list holds the demo account with the old password, so the last
        // assertion can see it rewritten to the new one.
        SpUtils.mkv.encode("RealDiskServerAccount", SpUtils.gson.toJson(listOf(AccountBean("demo", "123456", false))))
        login()
        val session = server.sessions.getValue(UserCache.reqId)
        val activity = launch(PasswordActivity::class.java)

        activity.fill("123456", "", "")
        assertEquals(activity.getString(R.string.s_qsrmm), ShadowToast.getTextOfLatestToast())
        activity.fill("123456", "abcdef", "abcdeg")
        assertEquals(activity.getString(R.string.s_change_password_inconsistency), ShadowToast.getTextOfLatestToast())

        // a wrong old password is refused: the user stays logged in and the saved password stays
        var replied = false
        // The observer marks that the server's refusal has come back, since a refusal brings no
        // screen change to wait for.
        activity.viewModel.liveData.observeForever { replied = true }
        activity.fill("654321", "abcdef", "abcdef")
        waitUntil("refusal") { replied }
        // About 200 ms more of looper time gives a wrongly accepted change the chance to finish
        // the screen before the assertions run.
        repeat(10) { Thread.sleep(20); idle() }
        assertFalse(activity.isFinishing)
        assertEquals("demo", session.account?.account)

        activity.fill("123456", "abcdef", "abcdef")
        waitUntil("back to login") { activity.isFinishing }
        assertEquals("abcdef", server.data.accounts.first { it.account == "demo" }.password)
        assertNull(session.account)
        assertEquals("", UserCache.reqId)
        assertEquals(LoginActivity::class.java.name, startedPage())
        assertEquals("abcdef", SpUtils.gson.fromJson(SpUtils.mkv.decodeString("RealDiskServerAccount"), Array<AccountBean>::class.java)[0].password)
    }
}
