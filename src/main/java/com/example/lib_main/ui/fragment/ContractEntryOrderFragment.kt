/*
 * Shows a contract's pending entrust orders in a list inside a parent trade screen and lets the
 * user cancel or reprice them. setOrderData fills each incoming order's tick size and default
 * value from the shared contract list, then gives the adapter a reversed copy. A revoke tap stores
 * the order id, then either opens a confirmation popup whose click cancels through the view model,
 * or cancels at once when the saved preference turns the prompt off. Reprice taps go to the parent
 * fragment.
 */
package com.example.lib_main.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.helper.ContractListProvide
import com.example.lib_framework.module.OrderBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.adapter.TradeEntrustOrderAdapter
import com.example.lib_main.databinding.FragmentStockEntrustOrderBinding
import com.example.lib_main.view_model.ViewModelContract
import com.example.lib_main.weights.TradeHintPopWindow
import com.lxj.xpopup.XPopup

class ContractEntryOrderFragment(layoutRes: Int = R.layout.fragment_stock_entrust_order) : BaseMvvmFragment<FragmentStockEntrustOrderBinding, ViewModelContract>(layoutRes) {

    //是否显示撤单的提示
    private var showTradeHintPop = SpUtils.getBoolean("showTradeHintPop", true)
    /**
     * Backing list handed to the adapter; cleared and refilled on every setOrderData call.
     */
    private var ordersList: MutableList<OrderBean> = mutableListOf()
    /**
     * Set by the revoke listener before any cancel runs and read by both cancel paths, so the
     * popup cancels the order tapped last.
     */
    private var orderId = ""
    private val tradeEntrustOrderAdapter by lazy { TradeEntrustOrderAdapter() }

    companion object {
        /**
         * Attaches an empty argument Bundle; the fragment reads no arguments.
         */
        fun newInstance(): ContractEntryOrderFragment {
            return ContractEntryOrderFragment().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }

    /**
     * Recolors the header row, then asks the adapter to restyle its rows so both follow the theme.
     */
    override fun initNightModeUI() {
        bindView.llTitle.setBackgroundResource(R.color.color_020)
        bindView.tvContractName.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvDeal.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvCommissionPrice.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvCommissionNum.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvPendingOrderQuantity.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvCommissionTime.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        tradeEntrustOrderAdapter.updateUIMode()
    }

    override fun initWhiteModeUI() {
        bindView.llTitle.setBackgroundResource(R.color.color_e4e7)
        bindView.tvContractName.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvDeal.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvCommissionPrice.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvCommissionNum.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvPendingOrderQuantity.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvCommissionTime.setTextColor(UiUtil.getResColor(R.color.color_898f))
        tradeEntrustOrderAdapter.updateUIMode()
    }

    override fun initView() {
        super.initView()
        initRv()
        // Registered once; orderId is read when the popup is clicked, not when this listener is
        // set.
        tradeHintPopWindow.setClickListener(object : TradeHintPopWindow.OnClickListener {
            override fun click() {
                viewModel.cancelOrder(orderId) { }
            }

        })
    }

    private fun initRv() {
        bindView.rv.adapter = tradeEntrustOrderAdapter
        bindView.rv.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        (bindView.rv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        bindView.rv.setHasFixedSize(true)
        // Keeps up to 100 off-screen rows bound instead of rebinding them on scroll.
        bindView.rv.setItemViewCacheSize(100)
        val emptyView = View.inflate(requireContext(), R.layout.layout_empty, null)
        // Shown by the adapter whenever the order list is empty.
        tradeEntrustOrderAdapter.setEmptyView(emptyView)
        //撤单
        tradeEntrustOrderAdapter.setOnRevokeListener(object : TradeEntrustOrderAdapter.OnRevokeListener {
            override fun revokeListener(orderId: String) {
                this@ContractEntryOrderFragment.orderId = orderId
                showTradeHint()
            }
        })
        //修改价格
        tradeEntrustOrderAdapter.setOnChangeListener(object : TradeEntrustOrderAdapter.OnChangeListener {

            // Requires the parent fragment to be a TradeFragment, since the cast is unchecked.
            override fun changeListener(order: OrderBean) {
                (parentFragment as TradeFragment).changePrice(order)
            }

        })
    }

    //撤单提示框
    private val tradeHintPopWindow by lazy { TradeHintPopWindow(requireContext()) }

    private fun showTradeHint() {
        // This preference is read once, when the fragment is constructed, and defaults to true.
        if (showTradeHintPop) {
            tradeHintPopWindow.setHint(UiUtil.getResString(requireContext(), R.string.s_confirm_withdrawal_order))
            XPopup.Builder(context)
                .hasShadowBg(false)
                .isTouchThrough(true)
                .isCenterHorizontal(true)
                .asCustom(tradeHintPopWindow)
                .show()
        } else {
            // With the prompt turned off, the order is cancelled at once.
            viewModel.cancelOrder(orderId) { }
        }
    }

    fun setOrderData(orders: MutableList<OrderBean>) {
        val listData = ContractListProvide.getList()
        // Scans every group of contracts for each order; break leaves only the inner loop, so a
        // matching code in a later group overwrites the earlier values.
        orders.forEach { order ->
            listData.iterator().forEach { map ->
                for (contractBean in map.value) {
                    if (order.contractCode == contractBean.code) {
                        // Falls back to "1" when the contract has no tick size; orders with no
                        // matching contract keep their own values.
                        order.tickSize = contractBean.tickSize ?: "1"
                        order.orderDefaultSup = contractBean.orderDefaultSup
                        break
                    }
                }
            }
        }
        ordersList.clear()
        ordersList.addAll(orders)
        // Shows newest first if orders arrive oldest first, e.g. A, B, C is listed as C, B, A.
        // Only ordersList is reversed, not the caller's list.
        ordersList.reverse()
        tradeEntrustOrderAdapter.setList(ordersList)
    }

}
