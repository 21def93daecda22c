package com.example.lib_main

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.lib_main.ui.activity.SplashActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start, with Robolectric as its host: starts the server stand-in, launches
 * SplashActivity, follows the screens it opens, then prints what the last one shows and saves a
 * screenshot to target/screen.png. Run with `mvn -q test -Dtest=AppLauncher` (it is not one of the tests).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher : AppTestBase() {

    @Test
    fun start() {
        var activity: Activity = launch(SplashActivity::class.java)
        // Follows the app for 8 seconds of real time. The loop does not stop early when the
        // screens settle.
        val end = System.currentTimeMillis() + 8_000
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100)
            idle()
            // Each screen the app starts is launched in turn, so activity ends as the last screen
            // opened.
            if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) activity = launchStarted()
        }
        // A dialog that is still showing is drawn in place of the screen under it. Its texts are
        // printed apart from the screen's.
        val root = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: activity.window.decorView
        println("Screen: ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println("  text: $it") }
        if (root !== activity.window.decorView) texts(root).forEach { println("  dialog text: $it") }
        // The bitmap takes the root's laid-out size. NATIVE graphics mode makes draw() produce
        // real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    /**
     * Collects the non-blank texts that are shown, depth first in child order. A hidden view's
     * whole subtree is skipped.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
