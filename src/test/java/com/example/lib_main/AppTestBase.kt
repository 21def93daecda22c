package com.example.lib_main

import android.os.Looper
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import server.TradingServer

/**
 * Starts the server stand-in on free ports for each test, points the app at it, and stops it.
 */
abstract class AppTestBase {

    lateinit var server: TradingServer

    @Before
    fun startServer() {
        server = TradingServer().start()
        System.setProperty("net.apiHost", server.apiUrl)
        System.setProperty("net.chartHost", server.chartUrl)
        System.setProperty("net.wsHost", server.wsUrl)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Runs the main looper until the condition holds; network replies arrive on other threads. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
