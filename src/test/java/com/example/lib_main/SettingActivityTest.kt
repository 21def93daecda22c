/*
 * Robolectric tests of the settings screen, reached through drawer row 0. The setting actions run
 * inside `leaveAndReturn`, so the main screen is shown again before the checks. The checks cover
 * the theme change on the main and contract screens, the storage keys the switches write, and the
 * sub-screen each row starts.
 */
package com.example.lib_main

import android.graphics.drawable.ColorDrawable
import com.example.lib_common.module.UserCache
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.utils.UiUtil
import com.alibaba.android.arouter.launcher.ARouter
import com.example.lib_framework.helper.ContractListProvide
import com.example.lib_main.module.ContractArg
import com.example.lib_main.ui.activity.ChartPeriodActivity
import com.example.lib_main.ui.activity.ContractActivity
import com.example.lib_main.ui.activity.MainActivity
import com.example.lib_main.ui.activity.OrderDefaultNumActivity
import com.example.lib_main.ui.activity.OrderDefaultSpSlPointActivity
import com.example.lib_main.ui.activity.OrderDefaultSupPointActivity
import com.example.lib_main.ui.activity.SelLanguageActivity
import com.example.lib_main.ui.activity.SelPriceActivity
import com.example.lib_main.ui.activity.SettingActivity
import com.example.lib_main.module.SelPriceArg
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The settings screen, opened from the drawer: each setting is stored and seen where it is read. */
@RunWith(RobolectricTestRunner::class)
class SettingActivityTest : AppTestBase() {

    /**
     * Runs `away` on the settings screen and then returns to the main screen, which is returned
     * for the checks.
     */
    private fun openSetting(away: (SettingActivity) -> Unit): MainActivity {
        val main = openMain()
        click(main.getBindingView().ivMenu)
        click(main.drawerRow(0))
        leaveAndReturn(main) { away(it as SettingActivity) }
        return main
    }

    @Test
    fun themeSwitchKeepsTheSessionAndRethemesTheMainScreen() {
        val main = openSetting { click(it.bindingView.tvWhiteMode) }
        // Waits and idles so delayed work from the theme switch has run before the checks.
        Thread.sleep(300)
        idle()
        // the main screen handles the change itself: it is not recreated, so it does not log out
        assertFalse(main.isDestroyed)
        assertNotNull(server.sessions.getValue(UserCache.reqId).account)
        // The main screen's futures header must now have the white-mode background.
        assertEquals(UiUtil.getResColor(R.color.color_f8f), (main.futures()!!.bindView.tvDesignation.background as ColorDrawable).color)
    }

    @Test
    fun whiteModeRestylesTheNextScreen() {
        openSetting { click(it.bindingView.tvWhiteMode) }
        // Any loaded contract serves; the contract screen is opened by route with index 3.
        val bean = ContractListProvide.list.values.first { it.isNotEmpty() }.first()
        ARouter.getInstance().build("/main/activity/contract").withSerializable("arg", ContractArg(bean, 3))
            .navigation(RuntimeEnvironment.getApplication())
        val contract = launchStarted() as ContractActivity
        assertEquals(UiUtil.getResColor(R.color.color_fbf), (contract.bindingView.llBg.background as ColorDrawable).color)
    }

    @Test
    fun switchesAreStoredUnderTheKeysTheScreensRead() {
        openSetting {
            it.bindingView.swTradeHint.toggle()
            it.bindingView.swShowChartTime.toggle()
            click(it.bindingView.rlUpAndDown)
        }
        // The defaults passed here are true, so reading false proves the toggles were stored under
        // these keys.
        assertEquals(false, SpUtils.getBoolean("showTradeHintPop", true))
        assertEquals(false, SpUtils.getBoolean("showChartXTime", true))
        // One tap on the rise-and-fall row stores this value under `risesAndFallsModel`.
        assertEquals("green_rises_and_red_falls", SpUtils.getString("risesAndFallsModel", ""))
    }

    @Test
    fun rowsOpenTheirSubScreens() {
        openSetting { setting ->
            val rows = listOf(
                setting.bindingView.rlLanguage to SelLanguageActivity::class.java,
                setting.bindingView.rlHandBackPrice to SelPriceActivity::class.java,
                setting.bindingView.rlSupPrice to OrderDefaultSupPointActivity::class.java,
                setting.bindingView.rlUpAndDownPrice to OrderDefaultSpSlPointActivity::class.java,
                setting.bindingView.rlTradeNum to OrderDefaultNumActivity::class.java,
                setting.bindingView.rlChartPeriod to ChartPeriodActivity::class.java
            )
            rows.forEach { (row, page) ->
                click(row)
                // Each tap starts one activity, and `nextStartedActivity` returns them one per
                // call in start order.
                val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                assertEquals(page.name, intent.component!!.className)
                // The price row opens its screen with type 1 in a `SelPriceArg`.
                if (page == SelPriceActivity::class.java) assertEquals(1, (intent.getSerializableExtra("arg") as SelPriceArg).type)
            }
        }
    }
}
