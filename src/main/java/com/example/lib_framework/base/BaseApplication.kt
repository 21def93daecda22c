/*
 * Application subclass that prepares process-wide state before any page runs. onCreate stores
 * itself as the shared context, initializes MMKV, loads the route indexes and initializes ARouter.
 * It then registers the login and main activities by path through addRoutes. The base pages'
 * navigate later opens these activities by those paths.
 */
package com.example.lib_framework.base

import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.core.RouteIndexes
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.example.lib_login.login.LoginActivity
import com.example.lib_login.login.PasswordActivity
import com.example.lib_main.ui.activity.AboutUsActivity
import com.example.lib_main.ui.activity.AuxiliaryChartTargetActivity
import com.example.lib_main.ui.activity.ChartPeriodActivity
import com.example.lib_main.ui.activity.ContractActivity
import com.example.lib_main.ui.activity.CustomerServiceActivity
import com.example.lib_main.ui.activity.MainActivity
import com.example.lib_main.ui.activity.MasterChartTargetActivity
import com.example.lib_main.ui.activity.OptionalContractManagementActivity
import com.example.lib_main.ui.activity.OrderDefaultNumActivity
import com.example.lib_main.ui.activity.OrderDefaultSpSlPointActivity
import com.example.lib_main.ui.activity.OrderDefaultSupPointActivity
import com.example.lib_main.ui.activity.PrivacyPolicyActivity
import com.example.lib_main.ui.activity.SearchActivity
import com.example.lib_main.ui.activity.SelLanguageActivity
import com.example.lib_main.ui.activity.SelPriceActivity
import com.example.lib_main.ui.activity.ProfitLossCloseActivity
import com.example.lib_main.ui.activity.ProfitLossListActivity
import com.example.lib_main.ui.activity.ProfitLossOpenActivity
import com.example.lib_main.ui.activity.SettingActivity
import com.example.lib_main.ui.activity.UserAgreementActivity
import com.tencent.mmkv.MMKV

/**
 * 应用入口: 保存全局 context, 初始化本地存储和路由
 */
class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first so that code reading BaseApplication.context, such as
        // FileManager.getAppRootDir, works from here on; reading it before onCreate throws because
        // it is lateinit.
        context = this
        // Must come before any SpUtils, UserCache or ContractManager access, since those all go to
        // MMKV.defaultMMKV.
        MMKV.initialize(this)
        RouteIndexes.load()
        // ARouter.getInstance, which addRoutes uses, needs init to have run first.
        ARouter.init(this)
        addRoutes("login", "/login/activity/login" to LoginActivity::class.java, "/login/activity/password" to PasswordActivity::class.java)
        // Paths match as written, so a caller must use the exact case, such as
        // /main/activity/Master_Chart_Target.
        addRoutes(
            "main", "/main/activity/home" to MainActivity::class.java, "/main/activity/search" to SearchActivity::class.java,
            "/main/activity/optional_contract_management" to OptionalContractManagementActivity::class.java,
            "/main/activity/contract" to ContractActivity::class.java,
            "/main/activity/chart_period" to ChartPeriodActivity::class.java,
            "/main/activity/Master_Chart_Target" to MasterChartTargetActivity::class.java,
            "/main/activity/Auxiliary_Chart_Target" to AuxiliaryChartTargetActivity::class.java,
            "/main/activity/about_us" to AboutUsActivity::class.java,
            "/main/activity/server" to CustomerServiceActivity::class.java,
            "/main/activity/privacy_policy" to PrivacyPolicyActivity::class.java,
            "/main/activity/user_agreement" to UserAgreementActivity::class.java,
            "/main/activity/setting" to SettingActivity::class.java,
            "/main/activity/sel_language" to SelLanguageActivity::class.java,
            "/main/activity/sel_price" to SelPriceActivity::class.java,
            "/main/activity/order_default_sup_point" to OrderDefaultSupPointActivity::class.java,
            "/main/activity/order_default_sp_sl_point" to OrderDefaultSpSlPointActivity::class.java,
            "/main/activity/order_default_num" to OrderDefaultNumActivity::class.java,
            "/main/activity/profit_loss_open" to ProfitLossOpenActivity::class.java,
            "/main/activity/profit_loss_close" to ProfitLossCloseActivity::class.java,
            "/main/activity/profit_loss_list" to ProfitLossListActivity::class.java
        )
    }

    //注册页面路由, 同一组的路径以 /group/ 开头
    private fun addRoutes(group: String, vararg routes: Pair<String, Class<*>>) {
        // Fills the group's path-to-RouteMeta map with one ACTIVITY entry per pair, carrying
        // class, path and group; a repeated path keeps its last class. ARouter groups a path by
        // its first segment, so the group passed in has to equal it.
        ARouter.getInstance().addRouteGroup { atlas ->
            routes.forEach { (path, page) -> atlas[path] = RouteMeta.build(RouteType.ACTIVITY, page, path, group, -1, Int.MIN_VALUE) }
        }
    }

    companion object {
        /**
         * Shared application context for the whole process, assigned once in onCreate.
         */
        lateinit var context: Context
    }
}
