/*
 * The login screen. On start it opens the websocket, defaults to the real-disk server, restores
 * the agreement and remember-password toggles from SpUtils, and prefills the last saved account
 * for the selected server. The login button checks the agreement flag and both fields, then passes
 * account, password and server type to the view model, whose callback shows or hides loading. The
 * outcome arrives as a websocket USER_LOGIN message in the EventBus subscriber onEvent. On an
 * empty code it caches user data, optionally saves the account, and moves to home. Saved accounts
 * are kept as a JSON list under one key per server type.
 */
package com.example.lib_login.login

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import androidx.databinding.library.baseAdapters.BR
import com.example.lib_common.module.EventMessage
import com.example.lib_common.module.UserCache
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.base.BaseMvvmActivity
import com.example.lib_framework.ext.dp2px
import com.example.lib_framework.ext.gone
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.ext.visible
import com.example.lib_framework.manager.SubscribeData
import com.example.lib_framework.module.AccountBean
import com.example.lib_framework.module.LoginTypeBean
import com.example.lib_framework.module.WsLoginEventBean
import com.example.lib_framework.toast.ToastTool
import com.example.lib_framework.utils.UiUtil
import com.example.lib_login.R
import com.example.lib_login.databinding.ActivityLoginBinding
import com.example.lib_net.error.LoginError
import com.example.lib_net.manager.HttpManager
import com.example.lib_net.manager.ServerType
import com.example.lib_net.manager.UrlManager
import com.example.lib_net.manager.WebSocketEvent
import com.example.lib_net.module.WebsocketBean
import com.example.lib_net.utils.GsonUtil
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/***
 * @des 登录界面
 */
class LoginActivity(private val layoutRes: Int = R.layout.activity_login) :
    BaseMvvmActivity<ActivityLoginBinding,ViewModelLogin>() {

    /**
     * False means the password is masked; only setPasswordHide flips it.
     */
    private var isShowPassword = false
    /**
     * Set by toLogin from the trimmed fields and read later by onEvent when the reply arrives, so
     * they hold the latest attempt rather than whatever the fields show at that moment.
     */
    private var account = ""
    private var password = ""
    //登录类型
    private val serverTypeList: MutableList<LoginTypeBean> by lazy {
        // Index 0 is the real-disk server and index 1 the analog server. The server popup callback
        // relies on these positions.
        mutableListOf(
            LoginTypeBean(
                UiUtil.getResString(this, R.string.s_spzh),
                true
            ), LoginTypeBean(UiUtil.getResString(this, R.string.s_mnzh), false)
        )
    }

    //已登录帐号
    private var accountList = mutableListOf<AccountBean>()

    /**
     * Read once when the activity is built; each toggle tap writes the new value back under the
     * same key.
     */
    private var loginAgree = SpUtils.getBoolean("loginAgree")
    private var rememberPW = SpUtils.getBoolean("rememberPassword")

    /**
     * Created on first use and reused every time the popup opens.
     */
    private val mAccountPopupSel by lazy {
        LoginAccountPopup(this)
    }
    private val mPopupSel by lazy {
        LoginPopup(this)
    }

    override fun getLayoutRes(): Int = layoutRes

    override fun bindVariableId(): Int = BR.viewModel

    /**
     * Order matters: initRememberPW calls initAccount, which reads UrlManager.serverType, so the
     * server type must be set before the init calls.
     */
    override fun initView() {
        HttpManager.wsConnect()
        UrlManager.serverType = ServerType.RealDiskServer
        UserCache.putServer(ServerType.RealDiskServer.type)
        SubscribeData.clear()

        initLoginAgree()
        initRememberPW()
        initClick()
        initObserve()
        initPopup()
        // The label starts on entry 0, matching the real-disk default set above.
        bindingView.tvServerType.text = serverTypeList[0].type
        // The field starts masked and with the closed-eye icon, matching isShowPassword being
        // false.
        bindingView.etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        bindingView.ivPasswordToggle.setImageResource(R.mipmap.icon_eye_close)
    }

    private fun initClick() {


        // Flip the flag, redraw the icon, then persist, so the stored value always matches the
        // screen.
        bindingView.ivAgree.onClick {
            loginAgree = !loginAgree
            initLoginAgree()
            SpUtils.put("loginAgree", loginAgree)
        }
        bindingView.ivRememberPw.onClick {
            rememberPW = !rememberPW
            initRememberPW()
            SpUtils.put("rememberPassword", rememberPW)
        }
        // Login is blocked with a hint until the agreement is accepted.
        bindingView.btn.onClick {
            if (!loginAgree) {
                toast(UiUtil.getResString(this, R.string.s_login_hint))
                return@onClick
            }
            toLogin()
        }
        bindingView.rlServer.setOnClickListener {
            //选择登录服务器
            mPopupSel.setData(serverTypeList)
            XPopup.Builder(this)
                .atView(bindingView.rlServer)
                .offsetY(2.dp2px)
                .hasShadowBg(false)
                .popupAnimation(PopupAnimation.ScrollAlphaFromTop)
                .asCustom(mPopupSel)
                .show()
        }

        bindingView.tvForgetPassword.onClick { navigate("/login/activity/password") }
        bindingView.tvPolicy.onClick { navigate("/main/activity/privacy_policy") }
        bindingView.tvAgreement.onClick { navigate("/main/activity/user_agreement") }
        bindingView.ivPasswordToggle.onClick {
            setPasswordHide()
        }
        //已登录帐号
        bindingView.ivSelAccount.onClick {
            // The popup opens only when saved accounts exist; initAccount also hides this icon
            // when the list is empty.
            if (accountList.isNotEmpty()) {
                mAccountPopupSel.setData(accountList)
                XPopup.Builder(this)
                    .atView(bindingView.llSelAccount)
                    .offsetY(2.dp2px)
                    .hasShadowBg(false)
                    .popupAnimation(PopupAnimation.ScrollAlphaFromTop)
                    .asCustom(mAccountPopupSel)
                    .show()
            }
        }
    }

    private fun initObserve() {
        // Shows each message from the view model as a toast; a null message becomes an empty
        // toast.
        viewModel.loginLiveData.observe(this) {
            toast(it ?: "")
        }
    }

    private fun initPopup() {
        mAccountPopupSel.setCallBack(object : LoginAccountPopup.CallBack {
            override fun onCallBack(position: Int) {
                // The position indexes accountList, the same list handed to the popup when it
                // opened.
                val bean = accountList[position]
                bindingView.etAccount.setText(bean.account)
                bindingView.etPassword.setText(bean.password)
            }
        })

        mPopupSel.setCallBack(object : LoginPopup.CallBack {
            override fun onCallBack(position: Int) {
                // Positions follow serverTypeList. Any other value leaves the server unchanged,
                // but accounts are still reloaded.
                when (position) {
                    0 -> {
                        UrlManager.serverType = ServerType.RealDiskServer
                        bindingView.tvServerType.text = serverTypeList[0].type
                        UserCache.putServer(ServerType.RealDiskServer.type)
                        UserCache.putWebStockServer("ws://203.0.113.10:8854")
                    }
                    1 -> {
                        UrlManager.serverType = ServerType.AnalogServer
                        bindingView.tvServerType.text = serverTypeList[1].type
                        UserCache.putServer(ServerType.AnalogServer.type)
                        UserCache.putWebStockServer("ws://203.0.113.10:8854")
                    }
                    else -> {}
                }
                // Reloads the chosen server's saved accounts, which also overwrites both fields
                // with that server's last account if one exists.
                initAccount()
            }
        })
    }

    /**
     * 更新缓存
     */
    private fun updateAccount(account: AccountBean) {
        // Reads the current server's list, updates the password on entries with the same account,
        // and appends the bean if it is not already contained. Example: saved ("a","1",false) and
        // new ("a","2",false) first becomes ("a","2",false). If AccountBean compares by its
        // fields, contains then finds it and no duplicate is added.
        if(UrlManager.serverType==ServerType.RealDiskServer){
            var list = mutableListOf<AccountBean>()
            SpUtils.mkv.decodeString("RealDiskServerAccount")?.let {
                list = SpUtils.gson.fromJson(
                    it,
                    object : TypeToken<MutableList<AccountBean>?>() {}.type
                )
            }
            list.forEach{
                if(it.account==account.account){
                    it.password=account.password
                }
            }
            // New accounts go to the end, where initAccount picks the last one to prefill.
            if(!list.contains(account))list.add(account)
            val jsonString = SpUtils.gson.toJson(list)
            SpUtils.mkv.encode("RealDiskServerAccount", jsonString)
        }else{
            var list = mutableListOf<AccountBean>()
            SpUtils.mkv.decodeString("AnalogServerAccount")?.let {
                list = SpUtils.gson.fromJson(
                    it,
                    object : TypeToken<MutableList<AccountBean>?>() {}.type
                )
            }
            list.forEach{
                if(it.account==account.account){
                    it.password=account.password
                }
            }
            if(!list.contains(account))list.add(account)
            val jsonString = SpUtils.gson.toJson(list)
            SpUtils.mkv.encode("AnalogServerAccount", jsonString)
        }
    }

    /**
     * Returns an empty list when the current server has no stored key.
     */
    private fun getAccountList():MutableList<AccountBean>{
        var list = mutableListOf<AccountBean>()
        if(UrlManager.serverType==ServerType.RealDiskServer){
            SpUtils.mkv.decodeString("RealDiskServerAccount")?.let {
                list = SpUtils.gson.fromJson(
                    it,
                    object : TypeToken<MutableList<AccountBean>?>() {}.type
                )
            }
        }else{
            SpUtils.mkv.decodeString("AnalogServerAccount")?.let {
                list = SpUtils.gson.fromJson(
                    it,
                    object : TypeToken<MutableList<AccountBean>?>() {}.type
                )
            }
        }
        return list
    }


    private fun initLoginAgree() {
        if (loginAgree) {
            bindingView.ivAgree.setImageResource(R.mipmap.icon_oval_sel)
        } else {
            bindingView.ivAgree.setImageResource(R.mipmap.icon_oval_no_sel)
        }
    }

    private fun initRememberPW() {
        if (rememberPW) {
            bindingView.ivRememberPw.setImageResource(R.mipmap.icon_oval_sel)
        } else {
            bindingView.ivRememberPw.setImageResource(R.mipmap.icon_oval_no_sel)
        }
        // Also runs at startup and on every remember toggle, so toggling refills the fields from
        // the last saved account.
        initAccount()
    }

    private fun setPasswordHide() {
        isShowPassword = !isShowPassword
        if (isShowPassword) {
            bindingView.ivPasswordToggle.setImageResource(R.mipmap.icon_eye_open)
            bindingView.etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            bindingView.etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
            bindingView.ivPasswordToggle.setImageResource(R.mipmap.icon_eye_close)
        }
        // Changing the transformation method moves the cursor, so it is put back at the end of the
        // text.
        bindingView.etPassword.setSelection(bindingView.etPassword.length())
    }

    private fun initAccount(){
        accountList =getAccountList()
        // With no saved accounts the selector is hidden and the fields are left unchanged.
        if (accountList.isEmpty()) {
            bindingView.ivSelAccount.gone()
        } else {
            bindingView.ivSelAccount.visible()
            val bean = accountList.last()
            bindingView.etAccount.setText(bean.account)
            bindingView.etPassword.setText(bean.password)
        }
    }



    /**
     * Both values are trimmed; an empty account or password shows a tip and stops before any
     * request.
     */
    private fun toLogin() {
        account = bindingView.etAccount.text.toString().trim()
        password = bindingView.etPassword.text.toString().trim()

        if (account.isEmpty()) {
            ToastTool.showTips(UiUtil.getResString(this, R.string.s_qsrzh))
            return
        }
        if (password.isEmpty()) {
            ToastTool.showTips(UiUtil.getResString(this, R.string.s_qsrmm))
            return
        }
       // The callback's boolean drives loading: true shows it, false dismisses it. Success itself
       // is handled in onEvent.
       viewModel.login(account, password, UrlManager.serverType.type){
           if(it){
               showLoading()
           }else dismissLoading()
       }
    }

    /**
     * Runs on the main thread, so it can update views and navigate directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage) {
        // The message must be a String of JSON; any other type makes this cast throw.
        val str = event.msg as String
        val data: WebsocketBean? = GsonUtil.gson.fromJson(str, WebsocketBean::class.java)
        data?.let {
            // Only USER_LOGIN events are handled; every other event is ignored.
            if (it.event == WebSocketEvent.USER_LOGIN.event) {
                // A null or empty code means success; otherwise LoginError maps the code to a
                // message.
                if ((it.code ?: "").isEmpty()) {
                    val bean = GsonUtil.gson.fromJson(str, WsLoginEventBean::class.java)
                    // Caches the password captured by the latest toLogin, not the field's current
                    // text.
                    UserCache.putPassword(password)
                    val accountBean = AccountBean(
                        account,
                        password,
                        false
                    )
                    // The account is stored for the current server only when remember-password is
                    // on.
                    if (rememberPW) {
                        updateAccount(accountBean)
                    }
                    UserCache.putAccountId(account)
                    // The account id is the typed account, and the display account is user_name
                    // from the reply.
                    UserCache.putAccount(bean.user_name)

                    // Opens home and closes this screen.
                    navigateAndFinish("/main/activity/home")
                } else {
                    toast(LoginError.getMsg(it.code))
                }
            }
        }
    }

}
