/*
 * Runs the splash screen: it asks the view model for version info, then either offers an update
 * download or sends the user to the login route. The fetched version arrives through verLiveData,
 * and isNewer compares it with the installed version name. If an update exists, the version
 * checker library shows createCustomDialog's dialog. Otherwise, a stored request id triggers a
 * logout, whose logoutData observer clears user info before navigating. onDestroy cancels any
 * download missions still running.
 */
package com.example.lib_main.ui.activity

import androidx.databinding.library.baseAdapters.BR
import androidx.lifecycle.lifecycleScope
import com.allenliu.versionchecklib.v2.AllenVersionChecker
import com.allenliu.versionchecklib.v2.builder.UIData
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener
import com.example.lib_common.module.UserCache
import com.example.lib_framework.base.BaseMvvmActivity
import com.example.lib_framework.ext.countDownCoroutines
import com.example.lib_framework.manager.AppManager
import com.example.lib_main.R
import com.example.lib_main.databinding.ActivitySplashBinding
import com.example.lib_main.view_model.ViewModelSplash
import com.example.lib_main.weights.BaseDialog
import android.widget.TextView

/**
 * Every parameter has a default, so Kotlin also generates the no-argument constructor the platform
 * needs to create the activity.
 */
class SplashActivity(private val layoutRes: Int = R.layout.activity_splash) : BaseMvvmActivity<ActivitySplashBinding, ViewModelSplash>() {
    override fun getLayoutRes(): Int = layoutRes

    override fun bindVariableId() = BR.viewModel

    override fun initView() {
        super.initView()
        // The callback is empty because the result is handled by the verLiveData observer below.
        viewModel.checkVersion { }
        viewModel.verLiveData.observe(this) {
            it?.let { verRes ->
                val currentVersionName = AppManager.getAppVersionName(this) // 当前应用版本
                // Stores the installed version name on every emission, before comparing it.
                UserCache.putVer(currentVersionName)
                // The download dialog appears only when the fetched version is strictly greater.
                // An equal or older version falls through to login.
                if (isNewer(verRes.version, currentVersionName)) {
                    AllenVersionChecker
                        .getInstance()
                        .downloadOnly(
                            UIData.create().setTitle(verRes.title ?: "").setContent(verRes.content ?: "")
                        )
                        .setForceRedownload(true)
                        .setDownloadUrl(verRes.downlink ?: "")
                        .setCustomVersionDialogListener(createCustomDialog())
                        .executeMission(this)
                } else {
                    // Here the observer does not navigate itself. It waits for logoutData, which
                    // handles cleanup and navigation.
                    if (UserCache.getReqId().isNotEmpty()) {
                        viewModel.logout {

                        }
                    } else {
                        countDownCoroutines(1, lifecycleScope, onTick = {}, onFinish = {
                            navigateAndFinish("/login/activity/login")
                        })
                    }
                }

            }
        }

        // Runs on any logoutData emission and ignores its value.
        viewModel.logoutData.observe(this) {
            UserCache.clearUserInfo()
            countDownCoroutines(1, lifecycleScope, onTick = {}, onFinish = {
                navigateAndFinish("/login/activity/login")
            })
        }
    }

    override fun onDestroy() {
        window.setBackgroundDrawable(null)
        //取消所有下载任务
        AllenVersionChecker.getInstance().cancelAllMission()
        super.onDestroy()
    }

    /** Compares the dot-separated parts as numbers, so 1.0.10 is newer than 1.0.9. */
    private fun isNewer(version: String, current: String): Boolean {
        // A part that is not a number becomes 0, so "1.2a" is read as [1, 0].
        val parts = version.split(".").map { it.toIntOrNull() ?: 0 }
        val currentParts = current.split(".").map { it.toIntOrNull() ?: 0 }
        // A missing trailing part counts as 0, so "1.0" and "1.0.0" are equal and return false.
        // For "1.0.10" against "1.0.9", index 2 gives 10 - 9 = 1, so the result is true.
        for (i in 0 until maxOf(parts.size, currentParts.size)) {
            val diff = parts.getOrElse(i) { 0 } - currentParts.getOrElse(i) { 0 }
            if (diff != 0) return diff > 0
        }
        return false
    }

    /**
     * The lambda's last expression, dialog, is the value handed back to the version checker
     * library.
     */
    private fun createCustomDialog() = CustomVersionDialogListener { context, versionBundle ->
        val dialog = BaseDialog(context, R.style.BaseDialog, R.layout.version_layout)

        val tvTitle = dialog.findViewById<TextView>(R.id.tv_title)
        val tvMsg = dialog.findViewById<TextView>(R.id.tv_msg)

        // The title and content come from the bundle the library passes in.
        tvTitle.text = versionBundle.title
        tvMsg.text = versionBundle.content
        dialog
    }

}
