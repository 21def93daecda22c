/*
 * Robolectric tests of contract search, opened from the main screen's search icon. Text typed into
 * `etSearch` filters the results, and the test waits until they settle. The major and favourites
 * toggles narrow the results further. A row's star toggles the favourite, and a row tap opens the
 * contract screen and finishes search.
 */
package com.example.lib_main

import android.view.MotionEvent
import com.example.lib_framework.manager.ContractManager
import com.example.lib_main.adapter.SearchAdapter
import com.example.lib_main.module.ContractArg
import com.example.lib_main.ui.activity.ContractActivity
import com.example.lib_main.ui.activity.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest : AppTestBase() {

    /** Opens search from the main screen, as its search icon does. */
    private fun openSearch(): SearchActivity {
        val main = openMain()
        click(main.getBindingView().ivSearch)
        return launchStarted() as SearchActivity
    }

    /**
     * A set, so result order is ignored.
     */
    private fun SearchActivity.rows() = (bindingView.rv.adapter as SearchAdapter).data.map { it.name }.toSet()

    private fun SearchActivity.search(text: String, expected: Set<String>) {
        bindingView.etSearch.setText(text)
        waitUntil("results for $text") { rows() == expected }
    }

    @Test
    fun searchMatchesNameOrExchange() {
        val search = openSearch()
        val field = search.bindingView.etSearch
        field.requestFocus()
        search.search("HSI", setOf("HSI2701", "HSI2702"))
        search.search("XYZ", emptySet())
        // Lowercase "cme" still finds the CME contracts, so matching on the exchange ignores case.
        search.search("cme", setOf("ES2703", "ES2706", "NQ2703", "NQ2706"))
        // a tap on the field's clear button empties it, and the results with it
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.width - field.paddingRight - 1f, field.height / 2f, 0))
        assertEquals("", field.text.toString())
        waitUntil("results cleared") { search.rows().isEmpty() }
    }

    @Test
    fun mainAndFavouriteFiltersNarrowAndRestoreResults() {
        val search = openSearch()
        click(search.bindingView.tvMajor)
        // With major on, each HKEX instrument keeps only its first contract.
        search.search("HKEX", setOf("HSI2701", "MHI2701"))
        click(search.bindingView.tvMajor)
        waitUntil("filter off") { search.rows() == setOf("HSI2701", "HSI2702", "MHI2701", "MHI2702") }

        // The favourite is added through `ContractManager` rather than through the star.
        ContractManager.addOptionalContract((search.bindingView.rv.adapter as SearchAdapter).data.first { it.name == "MHI2702" })
        click(search.bindingView.tvOptional)
        waitUntil("favourites") { search.rows() == setOf("MHI2702") }
        click(search.bindingView.tvMajor)
        // Both filters together leave nothing, since MHI2702 is a favourite but not a main
        // contract.
        waitUntil("main favourites") { search.rows().isEmpty() }
    }

    @Test
    fun starAddsAndRemovesFavourite() {
        val search = openSearch()
        search.search("GC", setOf("GC2702", "GC2704"))
        val adapter = search.bindingView.rv.adapter as SearchAdapter
        val position = adapter.data.indexOfFirst { it.name == "GC2704" }
        // The view holder is looked up again on each tap, after idling, because the row may be
        // rebound in between.
        fun star() {
            idle()
            click(search.bindingView.rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.iv_collect))
        }

        star()
        waitUntil("added") { ContractManager.optionalContractList.map { it.name } == listOf("GC2704") }
        assertTrue(adapter.data[position].collected)
        star()
        waitUntil("removed") { ContractManager.optionalContractList.isEmpty() }
        assertEquals(false, adapter.data[position].collected)
    }

    @Test
    fun rowOpensContractAndClosesSearch() {
        val search = openSearch()
        search.search("CL", setOf("CL2702", "CL2703"))
        clickRow(search.bindingView.rv, 0)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ContractActivity::class.java.name, intent.component!!.className)
        val arg = intent.getSerializableExtra("arg") as ContractArg
        assertEquals((search.bindingView.rv.adapter as SearchAdapter).data[0].name, arg.bean!!.name)
        // A row opens the contract with index 0.
        assertEquals(0, arg.index)
        assertTrue(search.isFinishing)
    }
}
