/*
 * Shows the day's entrust orders in a vertical list, newest first, with an empty-state view when
 * there are none. setOrderData copies the incoming orders into the fragment's own list, reverses
 * that copy and hands it to the adapter. The two theme methods recolor the header row and then ask
 * the adapter to restyle its rows. The adapter is created lazily, so data and theme calls can
 * reach it before initView attaches it to the RecyclerView.
 */
package com.example.lib_main.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.module.OrderBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.adapter.TradeEntrustAdapter
import com.example.lib_main.databinding.FragmentStockEntrustBinding
import com.example.lib_main.view_model.ViewModelContract

/**
 * 委托页: 当日全部委托单及其状态
 */
class ContractEntrustFragment(layoutRes: Int = R.layout.fragment_stock_entrust) : BaseMvvmFragment<FragmentStockEntrustBinding, ViewModelContract>(layoutRes) {

    /**
     * Fragment-owned copy of the orders; only setOrderData writes to it.
     */
    private var ordersList: MutableList<OrderBean> = mutableListOf()
    private val tradeEntrustAdapter by lazy { TradeEntrustAdapter() }

    companion object {
        fun newInstance(): ContractEntrustFragment {
            // The bundle stays empty; all data arrives later through setOrderData.
            return ContractEntrustFragment().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }

    override fun initNightModeUI() {
        bindView.llTitle.setBackgroundResource(R.color.color_020)
        bindView.tvContractName.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvDeal.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvCommissionPrice.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvCommissionNum.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvTradeVolume.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvStatus.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvCommissionTime.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        // The header colors are set above; the adapter restyles the rows itself.
        tradeEntrustAdapter.updateUIMode()
    }

    override fun initWhiteModeUI() {
        bindView.llTitle.setBackgroundResource(R.color.color_e4e7)
        bindView.tvContractName.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvDeal.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvCommissionPrice.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvCommissionNum.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvTradeVolume.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvStatus.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvCommissionTime.setTextColor(UiUtil.getResColor(R.color.color_898f))
        tradeEntrustAdapter.updateUIMode()
    }

    override fun initView() {
        super.initView()
        bindView.rv.adapter = tradeEntrustAdapter
        // Rows stack top to bottom; the next statement turns off change animations, so an updated
        // row is redrawn in place rather than cross-faded.
        bindView.rv.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        (bindView.rv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        bindView.rv.setHasFixedSize(true)
        // Inflated without a parent; the adapter shows it whenever its list is empty.
        val emptyView = View.inflate(requireContext(), R.layout.layout_empty, null)
        tradeEntrustAdapter.setEmptyView(emptyView)
    }

    //设置当日全部委托单, 最新的在前
    fun setOrderData(orders: MutableList<OrderBean>) {
        // The caller clears and refills the list it passes, so a copy is kept here.
        ordersList.clear()
        ordersList.addAll(orders)
        // Reversal flips the order as received, e.g. orders arriving as o1, o2, o3 are listed o3,
        // o2, o1.
        ordersList.reverse()
        tradeEntrustAdapter.setList(ordersList)
    }
}
