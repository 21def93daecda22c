/*
 * Robolectric tests that the drawer's about and customer service rows, and the login screen's
 * privacy policy and user agreement links, each open the expected screen. A web screen is checked
 * by its title and by the last URL its WebView was asked to load, read through Robolectric's
 * shadow.
 */
package com.example.lib_main

import android.app.Activity
import com.example.lib_login.login.LoginActivity
import com.example.lib_main.ui.activity.AboutUsActivity
import com.example.lib_main.ui.activity.WebviewActivity
import com.example.lib_net.manager.UrlManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The about, customer service and policy screens, opened from the drawer and the login screen. */
@RunWith(RobolectricTestRunner::class)
class InfoScreensTest : AppTestBase() {

    private fun Activity.web(): Pair<String, String?> = (this as WebviewActivity).let {
        it.bindingView.tvTitle.text.toString() to shadowOf(it.bindingView.webView).lastLoadedUrl
    }

    @Test
    fun drawerOpensAboutUsAndCustomerService() {
        val main = openMain()
        click(main.getBindingView().ivMenu)
        // Drawer rows are children of the popup's ll_drawer: row 2 opens the about screen and row
        // 3 customer service.
        click(main.drawerRow(2))
        assertEquals("V1.0.0", (launchStarted() as AboutUsActivity).bindingView.tvVersion.text)
        click(main.getBindingView().ivMenu)
        click(main.drawerRow(3))
        assertEquals("客服" to UrlManager.customerServerUrl, launchStarted().web())
    }

    @Test
    fun loginLinksOpenThePolicies() {
        val login = launch(LoginActivity::class.java)
        click(login.bindingView.tvPolicy)
        assertEquals("隐私政策" to UrlManager.privacyPolicyUrl, launchStarted().web())
        click(login.bindingView.tvAgreement)
        assertEquals("用户协议" to UrlManager.userAgreementUrl, launchStarted().web())
    }
}
