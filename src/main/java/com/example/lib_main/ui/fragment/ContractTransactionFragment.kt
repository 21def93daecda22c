/*
 * Shows a list of contract trade executions in two side-by-side RecyclerViews, either one day per
 * page or as one summary row per contract, side and execute type. setData is the entry point: it
 * sorts the executions by executeTime and splits them into numbered pages in pageIndexMap, keyed
 * by the first ten characters of that time. It then has resetExecutionList build the summary rows
 * and the lot and fee totals. showList gives both adapters either the current page or the summary
 * rows, chosen by transactionType, which setTransactionType changes. The page buttons move index
 * and reload a page, and initRv keeps the two lists and the header rows scrolling together.
 */
package com.example.lib_main.ui.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.formatPrice2
import com.example.lib_framework.ext.gone
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.ext.visible
import com.example.lib_framework.helper.ContractListProvide
import com.example.lib_framework.module.TradeExecutionBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.adapter.TradeTransactionLeftAdapter
import com.example.lib_main.adapter.TradeTransactionRightAdapter
import com.example.lib_main.databinding.FragmentContractTransactionBinding
import com.example.lib_main.view_model.ViewModelContract
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.LinkedHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * layoutRes defaults to the transaction layout and is what getLayoutRes hands back.
 */
class ContractTransactionFragment(private val layoutRes: Int = R.layout.fragment_contract_transaction) :
    BaseMvvmFragment<FragmentContractTransactionBinding, ViewModelContract>() {

    companion object {
        /**
         * Creates the fragment with the default layout and an empty argument bundle.
         */
        fun newInstance(): ContractTransactionFragment {
            val fragment = ContractTransactionFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Total lots over all summary rows, recomputed by resetExecutionList and shown in the summary
     * footer.
     */
    private var collectLot = 0
    /**
     * Total fee over all summary rows, which is each row's commission times its summed lots, shown
     * through formatPrice2.
     */
    private var collectFee = 0.0

    /**
     * 当前页码
     */
    private var index = 0

    /**
     * Both adapters always get the same list, so row positions line up across the left and right
     * lists.
     */
    private val tradeTransactionLeftAdapter by lazy { TradeTransactionLeftAdapter() }
    private val tradeTransactionRightAdapter by lazy { TradeTransactionRightAdapter() }

    /**
     * Accumulates every execution passed to setData across calls, until one passes none.
     */
    private var allExecutionList = mutableListOf<TradeExecutionBean>()

    /**
     * 普通
     */
    private var executionList: List<TradeExecutionBean> = listOf()

    /**
     * 汇总
     */
    private var executionTotalList = CopyOnWriteArrayList<TradeExecutionBean>()

    /**
     * 分页
     */
    private val pageIndexMap = mutableMapOf<Int, List<TradeExecutionBean>>()

    /**
     * 1: 普通 其他: 汇总
     */
    private var transactionType = 1

    override fun getLayoutRes() = layoutRes

    /**
     * setPageTx runs first so the pager reads page 1 before any data arrives, and initRv attaches
     * the adapters to both lists.
     */
    override fun initView() {
        super.initView()
        setPageTx()
        initClick()
        initRv()
    }

    /**
     * index is a key into pageIndexMap. Each button changes it, refreshes the page label and shows
     * that page if the key exists. With three days of data the keys are 0 to 2.
     */
    private fun initClick(){
        bindView.tvPageFirst.onClick {
            if(index == 0){
                return@onClick
            }
            index = 0
            setPageTx()
            pageIndexMap[index]?.let {
                executionList = it
                showList()
            }
        }
        // tvPageNext steps index down by one and does nothing on page 0.
        bindView.tvPageNext.onClick {
            if(index <= 0){
                return@onClick
            }
            index --
            setPageTx()
            pageIndexMap[index]?.let {
                executionList = it
                showList()
            }
        }
        // tvPageBack steps index up by one. With three pages it stops once index reaches 2 (size
        // minus 1), and an empty map blocks it entirely.
        bindView.tvPageBack.onClick {
            if(pageIndexMap.isEmpty() || index >= pageIndexMap.size - 1){
                return@onClick
            }
            index ++
            setPageTx()
            pageIndexMap[index]?.let {
                executionList = it
                showList()
            }
        }
    }

    private fun setPageTx(){
        // The label shows index + 1, so key 0 reads as page 1.
        bindView.tvPageCurrent.text = "${UiUtil.getResString(requireContext(), R.string.s_page_current)}${index + 1}" 
    }

    /**
     * Colors the same views as initWhiteModeUI but with the dark palette, then lets both adapters
     * restyle their rows.
     */
    override fun initNightModeUI() {
        bindView.llTitle.setBackgroundResource(R.color.color_020)
        bindView.tvContractName.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvDeal.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvKaiPing.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvTransactionPrice.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvTradeVolume.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvHandlingFee.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvCloseOutProfitsAndLosses.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvTimeOfTransaction.setTextColor(UiUtil.getResColor(R.color.color_ccc))

        bindView.llCollect.setBackgroundResource(R.color.color_020)
        bindView.tvCollectContractName.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvCollectDeal.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvCollectKaiPing.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvCollectTransactionPrice.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvCollectTradeVolume.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvCollectHandlingFee.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvCollectCloseOutProfitsAndLosses.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvCollectTimeOfTransaction.setTextColor(UiUtil.getResColor(R.color.color_ccc))

        bindView.tvPageCurrent.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvPageBack.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvPageNext.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvPageFirst.setTextColor(UiUtil.getResColor(R.color.color_ccc))

        tradeTransactionLeftAdapter.updateUIMode()
        tradeTransactionRightAdapter.updateUIMode()
    }

    /**
     * Light counterpart of initNightModeUI, covering the same title, summary and pager views.
     */
    override fun initWhiteModeUI() {
        bindView.llTitle.setBackgroundResource(R.color.color_e4e7)
        bindView.tvContractName.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvDeal.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvKaiPing.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvTransactionPrice.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvTradeVolume.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvHandlingFee.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvCloseOutProfitsAndLosses.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvTimeOfTransaction.setTextColor(UiUtil.getResColor(R.color.color_898f))

        bindView.llCollect.setBackgroundResource(R.color.color_e4e7)
        bindView.tvCollectContractName.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvCollectDeal.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvCollectKaiPing.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvCollectTransactionPrice.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvCollectTradeVolume.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvCollectHandlingFee.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvCollectCloseOutProfitsAndLosses.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvCollectTimeOfTransaction.setTextColor(UiUtil.getResColor(R.color.color_898f))

        bindView.tvPageCurrent.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvPageBack.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvPageNext.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvPageFirst.setTextColor(UiUtil.getResColor(R.color.color_898f))

        tradeTransactionLeftAdapter.updateUIMode()
        tradeTransactionRightAdapter.updateUIMode()
    }

    /**
     * Rebuilds the pages, summary rows and totals from a new set of executions. The list is sorted
     * in place, so the caller's list is reordered, and every executeTime needs at least ten
     * characters for the day key.
     */
    fun setData(executions: MutableList<TradeExecutionBean>) {
        // lx numbers the pages as the day groups are walked in order.
        var lx = 0
        // Each call replaces the pages of the call before.
        pageIndexMap.clear()
        // On empty input the empty view takes the place of the rows, the pager and the summary.
        if (executions.isEmpty()) {
            bindView.clEmpty.visible()
            allExecutionList.clear()
            resetExecutionList(executions)
            executionList = listOf()
            showList()
            // The pager and summary row are hidden after showList, so they end up hidden whichever
            // mode is active.
            bindView.llPage.gone()
            bindView.llCollect.gone()
            return
        }
        // A new data set always opens at the first page.
        index = 0
        setPageTx()
        bindView.clEmpty.gone()
        if(executions.size > 1){
            // Putting the greatest executeTime first fixes the page order, because the grouped map
            // keeps insertion order. It also fixes the row order within each day. It also makes
            // each summary group's first execution the one with the greatest executeTime.
            executions.sortByDescending { it.executeTime }
        }
        allExecutionList.addAll(executions)
        // 使用 LinkedHashMap 来保持插入顺序
        val groupedList = LinkedHashMap<String, MutableList<TradeExecutionBean>>()
        executions.forEach {
            // Executions whose executeTime starts with the same ten characters share one page.
            val date = it.executeTime.substring(0, 10)
            groupedList.getOrPut(date) { mutableListOf() }.add(it)
        }
        // Page keys run from 0 to the number of days minus 1, which is what the page buttons rely
        // on.
        groupedList.entries.forEach {
            pageIndexMap[lx] = it.value
            lx ++
        }
        // Summary rows are built from this call's executions only, not from allExecutionList.
        resetExecutionList(executions)
        // Key 0 is the first group, the one holding the greatest executeTime.
        pageIndexMap[index]?.let {
            this.executionList = it
            showList()
        }
    }

    private fun initRv() {
        // Mirrors the horizontal scroll of scView onto both header rows, so the column titles stay
        // above their columns.
        bindView.scView.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            bindView.llRightTitle.scrollTo(scrollX, scrollY)
            bindView.llCollectRightTitle.scrollTo(scrollX, scrollY)
        }
        bindView.rvTradeListLeft.adapter = tradeTransactionLeftAdapter
        bindView.rvTradeListLeft.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        bindView.rvTradeListLeft.isNestedScrollingEnabled = false
        // 禁用默认动画
        (bindView.rvTradeListLeft.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // 设置固定大小
        bindView.rvTradeListLeft.setHasFixedSize(true)
        // 增大缓存数量
        bindView.rvTradeListLeft.setItemViewCacheSize(100)

        bindView.rvTradeListRight.adapter = tradeTransactionRightAdapter
        bindView.rvTradeListRight.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        bindView.rvTradeListRight.isNestedScrollingEnabled = false
        // 禁用默认动画
        (bindView.rvTradeListRight.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // 设置固定大小
        bindView.rvTradeListRight.setHasFixedSize(true)
        // 增大缓存数量
        bindView.rvTradeListRight.setItemViewCacheSize(100)

        // 然后为它们添加滚动监听器，实现联动
        bindView.rvTradeListLeft.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Both offsets are passed on, but with the vertical layout manager only dy moves rows.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // 判断当前recyclerView是否是由用户滑动引起的，避免循环调用
                if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    // 同步滚动另一个RecyclerView
                    bindView.rvTradeListRight.scrollBy(dx, dy)
                }
            }
        })

        bindView.rvTradeListRight.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // 判断当前recyclerView是否是由用户滑动引起的，避免循环调用
                if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    // 同步滚动另一个RecyclerView
                    bindView.rvTradeListLeft.scrollBy(dx, dy)
                }
            }
        })
    }

    /**
     * A value of 1 selects the paged list and any other value selects the summary rows. The list
     * is redrawn at once.
     */
    fun setTransactionType(transactionType: Int) {
        this.transactionType = transactionType
        showList()
    }

    /**
     * Only reads executionList, executionTotalList and the two totals, so it shows whatever
     * setData last stored without recomputing anything.
     */
    private fun showList() {
        if (transactionType == 1) {
            bindView.tvTransactionPrice.text =
                UiUtil.getResString(requireContext(), R.string.s_transaction_price)
            bindView.tvTimeOfTransaction.text =
                UiUtil.getResString(requireContext(), R.string.s_time_of_transaction)
            tradeTransactionLeftAdapter.setList(executionList)
            tradeTransactionRightAdapter.setList(executionList)
            bindView.llCollect.gone()
            // This branch can only show the pager; the summary branch and the empty path of
            // setData are what hide it.
            if (allExecutionList.isNotEmpty()){
                bindView.llPage.visible()
            }
        } else {
            bindView.tvTransactionPrice.text =
                UiUtil.getResString(requireContext(), R.string.s_average_transaction_price)
            bindView.tvTimeOfTransaction.text =
                UiUtil.getResString(requireContext(), R.string.s_last_time_of_transaction)
            tradeTransactionLeftAdapter.setList(executionTotalList)
            tradeTransactionRightAdapter.setList(executionTotalList)
            if(executionTotalList.isNotEmpty()){
                bindView.llCollect.visible()
            }
            bindView.llPage.gone()
        }
        // The footer is filled in both modes. For example, three summary rows read as the collect
        // label followed by (3).
        bindView.tvCollectContractName.text = UiUtil.getResString(requireContext(), R.string.s_collect) + "(${executionTotalList.size})"
        bindView.tvCollectTradeVolume.text = collectLot.toString()
        bindView.tvCollectHandlingFee.text = collectFee.toString().formatPrice2()
    }

    /**
     * Builds one summary row per distinct contractCode, side and executeType, with summed lots and
     * pl and a lot-weighted average price, then recomputes collectLot and collectFee. On an empty
     * list the summary ends up empty and both totals end at zero.
     */
    private fun resetExecutionList(executionList: List<TradeExecutionBean>){
        val contractListMap = ContractListProvide.getList()
        executionTotalList.clear()
        // distinctBy keeps the first execution of each group in list order. After the sort in
        // setData that is the one with the greatest executeTime, and its time and commission carry
        // over to the row.
        val tradeExecutionList = executionList.distinctBy { listOf(it.contractCode, it.side, it.executeType) }
        tradeExecutionList.forEach { trade ->
            val tradeExcutionBean = trade.copy()
            executionTotalList.add(tradeExcutionBean)
        }

        //合约详情
        executionTotalList.forEach { trade ->
            contractListMap.forEach {
                // break ends the search only within the current map entry, so a matching name in a
                // later entry sets tickSize again. A row with no match keeps the tickSize it was
                // copied with.
                for (contract in it.value) {
                    if(trade.contractCode == contract.name){
                        // A null tickSize becomes "1", which the averaging step turns into
                        // whole-number prices.
                        trade.tickSize = contract.tickSize ?: "1"
                        break
                    }
                }
            }
        }

        //合计
        collectLot = 0
        collectFee = 0.0
        executionTotalList.forEach { trade ->
            var pl = 0.0
            var executeLot = 0
            var executePrice = 0.0
            // Here executePrice becomes the sum of price times lots, which the next loop turns
            // into an average. For example, 2 lots at 100 and 1 lot at 103 give executeLot 3 and
            // executePrice 303.0.
            executionList.forEach {
                if (trade.contractCode == it.contractCode && trade.side == it.side && trade.executeType == it.executeType) {
                    // Lots go through toInt, so each executeLot must be an integer string.
                    executeLot += it.executeLot.toInt()
                    executePrice += it.executePrice.toDouble() * it.executeLot.toInt()
                    pl += it.pl.toDouble()
                }
            }
            trade.executeLot = executeLot.toString()
            trade.pl = pl.toString()
            trade.executePrice = executePrice.toString()
        }

        //均价
        executionTotalList.forEach { trade ->
            val totalDeal = BigDecimal(trade.executePrice)
            // The summed lot count must not be zero, because BigDecimal division by zero throws
            // ArithmeticException.
            val totalLot = BigDecimal(trade.executeLot)
            // This is the commission copied from the group's first execution, multiplied by the
            // summed lots below. For example, commission 1.5 over 3 lots adds 4.5 to collectFee.
            val totalCommission = BigDecimal(trade.commission)

            // Divides the summed price x lots by the summed lot count, with the scale taken from the tick
            // size. A tick size of "0.01" has scale 2, so a sum of 300.5 over 3 lots gives 100.17
            // (HALF_UP). An empty tick size falls back to "1", which has scale 0 and gives a whole
            // number.
            trade.executePrice = totalDeal.divide(totalLot, BigDecimal(trade.tickSize.ifEmpty { "1" }).scale(), RoundingMode.HALF_UP).toString()
            //合计
            collectFee += (totalCommission * totalLot).toDouble()
            // Reads the summed executeLot that the previous loop stored as a string.
            collectLot += trade.executeLot.toInt()
        }

        if(executionTotalList.size > 1){
            // Summary rows are shown in descending contractCode order.
            executionTotalList.sortByDescending { it.contractCode }
        }
    }
}
