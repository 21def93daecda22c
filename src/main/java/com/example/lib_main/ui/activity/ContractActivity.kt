/*
 * Hosts four pages under a NavHostFragment whose graph is built in code. Each page class becomes a
 * destination with id index + 1, and all pages share one default "bundle" argument holding the
 * contract bean. PageNavigator adds each page's fragment once, tagged by its destination id, and
 * afterwards only hides and shows fragments, so pages keep their state across tab changes. Tab
 * clicks set selected, navigate and recolour the tabs.
 */
package com.example.lib_main.ui.activity

import android.content.Context
import android.os.Bundle
import androidx.databinding.library.baseAdapters.BR
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavOptions
import androidx.navigation.NavType
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import com.example.lib_framework.base.BaseMvvmActivity
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.ActivityContractBinding
import com.example.lib_main.module.ContractArg
import com.example.lib_main.ui.fragment.ContractHomeFragment
import com.example.lib_main.ui.fragment.KLineChartFragment
import com.example.lib_main.ui.fragment.TimeLineChartFragment
import com.example.lib_main.ui.fragment.TradeFragment
import com.example.lib_main.view_model.ViewModelContract

/**
 * 合约详情: 分时, K线, 交易, 盘口四页 (ContractArg.index 选首页), 各页从导航图的参数 bundle 取合约,
 * 切换时只隐藏和显示, 不重建
 */
class ContractActivity(private val layoutRes: Int = R.layout.activity_contract) :
    BaseMvvmActivity<ActivityContractBinding, ViewModelContract>() {

    private val pages = arrayOf(
        TimeLineChartFragment::class.java, KLineChartFragment::class.java, TradeFragment::class.java, ContractHomeFragment::class.java
    )
    private val tabs by lazy {
        listOf(bindingView.tvTimeShare, bindingView.tvKLine, bindingView.tvTrade, bindingView.tvHandicap)
    }
    private lateinit var navController: NavController
    private var selected = 0

    override fun getLayoutRes(): Int = layoutRes

    override fun bindVariableId(): Int = BR.viewModel

    override fun initView() {
        super.initView()
        // Requires an intent extra "arg" holding a ContractArg; the cast throws if it is missing
        // or of another type.
        val arg = intentExtras.getSerializable("arg") as ContractArg
        val host = NavHostFragment()
        // commitNow attaches the host synchronously, so its navController and childFragmentManager
        // are ready for the next lines.
        supportFragmentManager.beginTransaction().add(R.id.fl_page, host).commitNow()
        navController = host.navController
        val navigator = PageNavigator(this, host.childFragmentManager, R.id.fl_page)
        navController.navigatorProvider.addNavigator(navigator)
        val graph = NavGraph(navController.navigatorProvider.getNavigator(NavGraphNavigator::class.java))
        graph.addArgument(
            "bundle", NavArgument.Builder().setType(NavType.ParcelableType(Bundle::class.java))
                .setDefaultValue(Bundle().apply { putSerializable("arg", arg.bean) }).build()
        )
        pages.forEachIndexed { index, page ->
            graph.addDestination(navigator.createDestination().apply {
                // Destination ids are index + 1, so tab i navigates to id i + 1, and
                // ContractArg.index 2 starts on the trade page.
                id = index + 1
                setClassName(page.name)
            })
        }
        selected = arg.index
        graph.setStartDestination(selected + 1)
        navController.graph = graph
        tabs.forEachIndexed { index, tab ->
            tab.onClick {
                selected = index
                // Popping up to the graph, not inclusive, drops earlier entries, so the back stack
                // does not grow with each tab click.
                navController.navigate(index + 1, null, NavOptions.Builder().setPopUpTo(graph.id, false).build())
                updateTabs()
            }
        }
    }

    private fun updateTabs() {
        tabs.forEachIndexed { index, tab ->
            tab.setTextColor(UiUtil.getResColor(if (index == selected) R.color.color_6162 else R.color.color_9a9a))
        }
    }

    override fun initNightModeUI() {
        bindingView.llBg.setBackgroundResource(R.color.color_020)
        bindingView.llTab.setBackgroundResource(R.color.color_1317)
        // Tab colours depend on selected, so both mode hooks reapply them after changing the
        // backgrounds.
        updateTabs()
    }

    override fun initWhiteModeUI() {
        bindingView.llBg.setBackgroundResource(R.color.color_fbf)
        bindingView.llTab.setBackgroundResource(R.color.color_e4e7)
        updateTabs()
    }

    /** 按页切换: 隐藏当前页, 显示 (首次时创建) 目标页 */
    @Navigator.Name("page")
    class PageNavigator(
        private val context: Context,
        private val manager: FragmentManager,
        private val containerId: Int
    ) : Navigator<FragmentNavigator.Destination>() {

        override fun createDestination() = FragmentNavigator.Destination(this)

        override fun navigate(entries: List<NavBackStackEntry>, navOptions: NavOptions?, navigatorExtras: Extras?) {
            entries.forEach { entry ->
                val destination = entry.destination as FragmentNavigator.Destination
                val tag = destination.id.toString()
                val transaction = manager.beginTransaction().setReorderingAllowed(true)
                // The primary navigation fragment is the page shown last, so it is the one hidden.
                // On the first navigation it is null and nothing is hidden.
                manager.primaryNavigationFragment?.let { transaction.hide(it) }
                // A page found by its id tag is shown again with its state. Otherwise the fragment
                // factory creates it from the class name and adds it under that tag.
                val page = manager.findFragmentByTag(tag)?.also { transaction.show(it) }
                    ?: manager.fragmentFactory.instantiate(context.classLoader, destination.className)
                        .also { transaction.add(containerId, it, tag) }
                // Marking the new page as primary lets the next navigation find and hide it;
                // commit runs asynchronously.
                transaction.setPrimaryNavigationFragment(page).commit()
                // Pushing the entry records it in the navigator's back stack state, which
                // NavController expects after navigate.
                state.push(entry)
            }
        }
    }
}
