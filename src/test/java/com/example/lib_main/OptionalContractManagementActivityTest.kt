/*
 * Robolectric test of favourites management, opened from the main screen's drawer (row 1). It
 * narrows the list by exchange and then by instrument, and toggles favourites by tapping rows: a
 * first tap adds a contract to `ContractManager.optionalContractList`, a second removes it. After
 * going back, the main screen's favourites tab must show the same list.
 */
package com.example.lib_main

import com.example.lib_framework.manager.ContractManager
import com.example.lib_main.adapter.ManagementContractAdapter
import com.example.lib_main.ui.activity.OptionalContractManagementActivity
import com.example.lib_main.ui.fragment.OptionalFragment
import com.lxj.xpopup.core.BasePopupView
import android.view.ViewGroup
import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OptionalContractManagementActivityTest : AppTestBase() {

    @Test
    fun managementAddsAndRemovesFavouritesShownOnMain() {
        val main = openMain()
        click(main.getBindingView().ivMenu)
        // The drawer popup is the content view's second child, after the activity layout.
        val drawer = main.findViewById<ViewGroup>(android.R.id.content).getChildAt(1) as BasePopupView
        click(drawer.findViewById<LinearLayout>(R.id.ll_drawer).getChildAt(1))
        val management = launchStarted() as OptionalContractManagementActivity
        val contracts = management.bindingView.rvContract
        fun names() = (contracts.adapter as ManagementContractAdapter).data.map { it.name }

        assertEquals(server.data.commodities.map { it.commodity_no + it.contracts[0] }, names())
        // Row 1 is HKEX and, in the instrument list, row 1 is the first instrument after the
        // header, HSI.
        clickRow(management.bindingView.rvExchange, 1)
        assertEquals(listOf("HSI2701", "HSI2702", "MHI2701", "MHI2702"), names())
        clickRow(management.bindingView.rvInstrument, 1)
        assertEquals(listOf("HSI2701", "HSI2702"), names())

        // Row 1 is HSI2702 and row 0 is HSI2701. Tapping row 1 again removes HSI2702 and leaves
        // HSI2701, which is still marked collected.
        clickRow(contracts, 1)
        waitUntil("added") { ContractManager.optionalContractList.map { it.name } == listOf("HSI2702") }
        clickRow(contracts, 0)
        waitUntil("second added") { ContractManager.optionalContractList.size == 2 }
        clickRow(contracts, 1)
        waitUntil("removed") { ContractManager.optionalContractList.map { it.name } == listOf("HSI2701") }
        assertTrue((contracts.adapter as ManagementContractAdapter).data[0].collected)

        click(management.bindingView.ivBack)
        assertTrue(management.isFinishing)
        click(main.getBindingView().tvOption)
        waitUntil("favourites tab") { main.supportFragmentManager.fragments.filterIsInstance<OptionalFragment>().firstOrNull()?.isResumed == true }
        val optional = main.supportFragmentManager.fragments.filterIsInstance<OptionalFragment>().first()
        // Reads the fragment's own list, which must match the one left in `ContractManager`.
        assertEquals(listOf("HSI2701"), optional.optionalContractList.map { it.name })
    }
}
