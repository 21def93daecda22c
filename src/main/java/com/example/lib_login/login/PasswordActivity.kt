/*
 * Screen for changing the password. The button requires all three fields and a matching
 * confirmation, then asks the view model to change the password. A non-null liveData value starts
 * a logout request, and a logoutData payload of "success" runs logout(). That method writes the
 * new password into the account list cached for the current server type, clears the user data,
 * calls HttpManager.onClosing and FinishActivityManager.finishAll, and navigates to the login
 * route.
 */
package com.example.lib_login.login

import androidx.databinding.library.baseAdapters.BR
import com.example.lib_common.module.UserCache
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.base.BaseMvvmActivity
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.module.AccountBean
import com.example.lib_framework.utils.FinishActivityManager
import com.example.lib_framework.utils.UiUtil
import com.example.lib_login.R
import com.example.lib_login.databinding.ActivityPasswordBinding
import com.example.lib_net.manager.HttpManager
import com.example.lib_net.manager.ServerType
import com.example.lib_net.manager.UrlManager

class PasswordActivity(private val layoutRes: Int = R.layout.activity_password) :
    BaseMvvmActivity<ActivityPasswordBinding, ViewModelPassword>() {


    /**
     * Kept as a field because logout() runs later, from the logoutData observer, and must store
     * the value typed at the button press.
     */
    private var newPassword = "";
    override fun getLayoutRes(): Int {
        return layoutRes

    }

    override fun bindVariableId(): Int {
        return BR.viewModel
    }

    override fun initView() {
        super.initView()
        bindingView.ivBack.onClick {
            finish()
        }
        bindingView.btn.onClick {
            newPassword = bindingView.etNewPassword.text.toString()
            val oldPassword = bindingView.etOldPassword.text.toString()
            val enterPassword = bindingView.etEnterPassword.text.toString()
            // Any blank field stops here with a toast, before the confirmation is compared.
            if (newPassword.isEmpty() || oldPassword.isEmpty() || enterPassword.isEmpty()) {
                toast(UiUtil.getResString(this@PasswordActivity, R.string.s_qsrmm))
                return@onClick
            }
            // The match is exact, so a trailing space in one field counts as a mismatch.
            if (newPassword != enterPassword) {
                toast(UiUtil.getResString(this@PasswordActivity, R.string.s_change_password_inconsistency))
                return@onClick
            }
            viewModel.changePassword(oldPassword, newPassword) {}
        }

        // A refused change posts null: the user stays logged in with the old password.
        viewModel.liveData.observe(this) {
            if (it != null) viewModel.logout(LogoutResultCallback)
        }
        viewModel.logoutData.observe(this) {
            // A null response or null data becomes "", which fails the "success" check and leaves
            // the user on this screen.
            val result = it?.data ?: ""
            if (result == "success") {
                logout()
            }
        }
    }


    private fun logout() {
        // Each server type keeps its own stored account list, so only the list for the current
        // server is updated.
        var cache = if (UrlManager.serverType === ServerType.RealDiskServer) {
            "RealDiskServerAccount"
        } else {
            "AnalogServerAccount"
        }
        val account = UserCache.getAccountId()
        val result = SpUtils.mkv.decodeString(cache)
        // With nothing stored, the list is empty, no entry changes and "[]" is written back under
        // the key.
        val accountList: MutableList<AccountBean> = if (result == null) mutableListOf() else SpUtils.gson.fromJson(
            result, AccountListTypeToken().type
        )

        // Every entry whose account matches the current id gets the new password, duplicates
        // included.
        accountList.forEach {
            if (it.account == account) {
                it.password = newPassword
            }
        }

        // The list is saved before clearUserInfo, while the account id read above is still
        // current.
        val accountResultJson = SpUtils.gson.toJson(accountList)
        SpUtils.mkv.encode(cache, accountResultJson)
        UserCache.clearUserInfo()
        HttpManager.onClosing()
        FinishActivityManager.finishAll()
        navigate("/login/activity/login")
    }
}
