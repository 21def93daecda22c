package com.example.lib_main

import android.view.ViewGroup
import android.widget.TextView
import com.example.lib_main.ui.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun startShowsSplashLayout() {
        System.setProperty("net.apiHost", "http://127.0.0.1:9/deal/v1/")
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val root = activity.getBindingView().root as ViewGroup
        assertEquals(root, activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        assertEquals(activity.getString(R.string.app_name), (root.getChildAt(0) as TextView).text)
    }
}
