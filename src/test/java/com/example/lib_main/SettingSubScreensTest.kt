/*
 * Drives the settings sub-screens under Robolectric: the language picker, the condition-order
 * default price picker, and the per-contract defaults for super-price ticks, take-profit and
 * stop-loss points, and lots. Each test first opens the main screen, then launches a setting page
 * and acts on rows of the page's R.id.rv list. It then reads the result back from SpUtils storage.
 * The contract tests edit the first row, tap save, and use firstContract to check two copies of
 * the contract: the one held in ContractListProvide and the one stored as JSON.
 */
package com.example.lib_main

import android.content.Intent
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.helper.ContractListProvide
import com.example.lib_framework.helper.LanguageType
import com.example.lib_framework.helper.PriceType
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_main.module.SelPriceArg
import com.example.lib_main.ui.activity.OrderDefaultNumActivity
import com.example.lib_main.ui.activity.OrderDefaultSpSlPointActivity
import com.example.lib_main.ui.activity.OrderDefaultSupPointActivity
import com.example.lib_main.ui.activity.SelLanguageActivity
import com.example.lib_main.ui.activity.SelPriceActivity
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.alibaba.android.arouter.launcher.ARouter
import com.example.lib_main.adapter.ContractAdapter
import com.example.lib_main.adapter.ManagementInstrumentAdapter
import com.example.lib_main.ui.activity.OptionalContractManagementActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingSubScreensTest : AppTestBase() {

    /**
     * idle() runs after the lookup and before any caller reads view holders, so that callers see
     * the rows bound.
     */
    private fun rows(activity: android.app.Activity) = activity.findViewById<RecyclerView>(R.id.rv).also { idle() }

    /** The first row's contract: the live one in ContractListProvide and the one saved under "contractList". */
    private fun firstContract(activity: android.app.Activity): Pair<ContractInfoBean, ContractInfoBean> {
        // The contract is identified by the text row 0 shows in tv_name. The !! fails the test if
        // row 0 has no view holder.
        val name = rows(activity).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.widget.TextView>(R.id.tv_name).text
        // Only lists under keys above 0 are searched. first throws if no contract has that name,
        // which fails the test.
        val live = ContractListProvide.getList().filterKeys { it > 0 }.values.flatten().first { it.name == name }
        // Decodes the JSON list stored under "contractList" and pairs it with the live contract by
        // id, not by name, so both halves of the result describe the same contract.
        val saved = SpUtils.gson.fromJson<List<ContractInfoBean>>(
            SpUtils.mkv.decodeString("contractList"), object : TypeToken<List<ContractInfoBean>>() {}.type
        ).first { it.id == live.id }
        return live to saved
    }

    /**
     * Always edits the given field of row 0, which is the same row that firstContract reads
     * afterwards.
     */
    private fun edit(activity: android.app.Activity, id: Int, text: String) =
        rows(activity).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(id).setText(text)

    @Test
    fun languagePickStoresItsType() {
        val main = openMain()
        ARouter.getInstance().build("/main/activity/sel_language").navigation(RuntimeEnvironment.getApplication())
        leaveAndReturn(main) { page ->
            clickRow(rows(page), 2)
            assertEquals(LanguageType.ENGLISH.type, SpUtils.getInt("languageType", 0))
            click((page as SelLanguageActivity).bindingView.ivBack)
            assertTrue(page.isFinishing)
        }
        // back on the main list, its contract rows are named in English too
        val contracts = main.futures()!!.bindView.rvContract
        val first = (contracts.adapter as ContractAdapter).data[0]
        // The row's name must begin with the English instrument name followed by the contract
        // number, for example an English name plus "2406".
        assertTrue(contracts.getChildAt(0).findViewById<android.widget.TextView>(R.id.tv_name).text.startsWith(first.instrumentEnName + first.contractNo))
        // the next screen names the instruments in English
        val management = launch(OptionalContractManagementActivity::class.java)
        // Tapping exchange row 0 fills the instrument list. idle() then runs before its first
        // child is read.
        clickRow(management.bindingView.rvExchange, 0)
        val names = (management.bindingView.rvInstrument.adapter as ManagementInstrumentAdapter).data
        idle()
        val shown = management.bindingView.rvInstrument.getChildAt(0).findViewById<android.widget.TextView>(R.id.tv_title).text
        assertEquals(names[0].en, shown)
    }

    @Test
    fun pricePickStoresUnderTheArgsKey() {
        openMain()
        // The picker is given three price types. Row 1 is the second of them, SUR_PRICE.
        val arg = SelPriceArg(listOf(PriceType.TRIGGER_PRICE, PriceType.SUR_PRICE, PriceType.MARKET_PRICE), 3)
        val page = launch(SelPriceActivity::class.java, Intent(RuntimeEnvironment.getApplication(), SelPriceActivity::class.java).putExtra("arg", arg))
        clickRow(rows(page), 1)
        assertEquals(PriceType.SUR_PRICE.type, SpUtils.getInt("conditionOrderDefaultPriceType", 0))
    }

    @Test
    fun superPriceTicksAreSavedOntoTheContract() {
        openMain()
        val page = launch(OrderDefaultSupPointActivity::class.java)
        edit(page, R.id.et_sup, "7")
        click(page.bindingView.tvSave)
        val (live, saved) = firstContract(page)
        // The ticks are kept as the string "7" on both copies of the contract.
        assertEquals("7", live.orderDefaultSup)
        assertEquals("7", saved.orderDefaultSup)
    }

    @Test
    fun takeProfitAndStopLossPointsAreSavedOntoTheContract() {
        openMain()
        val page = launch(OrderDefaultSpSlPointActivity::class.java)
        edit(page, R.id.et_sp, "30")
        edit(page, R.id.et_sl, "15")
        // The test expects this tap to turn the switch on, so it relies on the checkbox starting
        // unchecked.
        click(rows(page).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckBox>(R.id.cb_open))
        click(page.bindingView.tvSave)
        val (live, saved) = firstContract(page)
        // All three fields are compared as strings, so a single assert covers them. The boolean
        // becomes "true".
        assertEquals(listOf("30", "15", "true"), listOf(live.orderDefaultSp, live.orderDefaultSl, live.isOpenSpSlPoint.toString()))
        assertEquals(listOf("30", "15", "true"), listOf(saved.orderDefaultSp, saved.orderDefaultSl, saved.isOpenSpSlPoint.toString()))
    }

    @Test
    fun defaultLotsAreSavedOntoTheContract() {
        openMain()
        val page = launch(OrderDefaultNumActivity::class.java)
        edit(page, R.id.et_num, "3")
        click(page.bindingView.tvSave)
        val (live, saved) = firstContract(page)
        assertEquals("3", live.orderDefaultNum)
        assertEquals("3", saved.orderDefaultNum)
    }
}
