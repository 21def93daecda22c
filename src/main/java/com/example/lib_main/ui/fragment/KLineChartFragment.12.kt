package com.example.lib_main.ui.fragment

import android.view.ViewTreeObserver
import com.example.lib_common.event.EventPush
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.module.PositionDetail
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.FragmentKLineBinding
import com.example.lib_main.view_model.ViewModelContract
import com.example.lib_net.manager.WebSocketEvent
import com.github.yf.stockchart.StockChartConfig
import com.github.yf.stockchart.childchart.kdjchart.KdjChartConfig
import com.github.yf.stockchart.childchart.macdchart.MacdChartConfig
import com.github.yf.stockchart.childchart.rskchart.RsiChartConfig
import com.github.yf.stockchart.childchart.timebar.TimeBarConfig
import com.github.yf.stockchart.childchart.volumechart.VolumeChartConfig
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import java.math.RoundingMode

// This file shows part of the KLineChartFragment class. This part refreshes the close-position
// labels, shows the chart target, min and chart-set popups, releases the keyboard on destroy,
// and sizes the chart layout once it is laid out.
// Members used here that are declared in other parts:
//   fun getKChartConfig(): KChartConfig
//   private fun getMyMasterChartTargetPopWindow(): ChartTargetPopWindow
//   private fun getMyAuxiliaryChartTargetPopWindow(): ChartTargetPopWindow
//   private fun getMyMinPopWindows(): MinPopWindows
//   private fun getMyChartSetPopWindow(): ChartSetPopWindow
//   private fun getSafeKeyboard(): SafeKeyboard
//   private fun setAuxiliaryBtnLocation(height: Int)
class KLineChartFragment : BaseMvvmFragment<FragmentKLineBinding, ViewModelContract>() {

    private val chartConfig = StockChartConfig()
    private val volumeChartConfig = VolumeChartConfig()
    private val timeBarConfig = TimeBarConfig()
    private val macdChartConfig = MacdChartConfig()
    private val kdjChartConfig = KdjChartConfig()
    private val rsiChartConfig = RsiChartConfig()

    //辅助指标的高度
    private var auxiliaryHeight = 0

    private var positionBuyNum = 0//持仓数量 买入
    private var positionSellNum = 0//持仓数量 卖出
    private var currentPositionSide = 0//当前要平仓的的仓位状态
    internal var contractInfoBean: ContractInfoBean? = null

    private var contractId: String? = null
    private var auxiliaryMarginTop = 0 //辅图距离顶部高度
    private var kLineAddHeight = 0 //K线图增加高度
    private var positionDetailList: MutableList<PositionDetail> = arrayListOf()
    // 平仓操作
    private fun updateCloseOutPositionNum() {
        // A zero count shows the no-position text instead of an amount of zero.
        bindView.includeOrder.tvCloseAPositionBuy.text =
            if (0 == positionBuyNum) {
                UiUtil.getResString(requireContext(), R.string.s_no_position)
            } else {
                UiUtil.getResString(requireContext(), R.string.s_amount) + "(" + positionBuyNum + ")"
            }
        bindView.includeOrder.tvCloseAPositionSell.text =
            if (0 == positionSellNum) UiUtil.getResString(requireContext(), R.string.s_no_position) else UiUtil.getResString(
                requireContext(),
                R.string.s_amount
            ) + "(" + positionSellNum + ")"
        //根据日期 对当前的合约 在进行降序处理
        val descendingList = positionDetailList.sortedByDescending { it.createTime }

        // 根据 合约id 查找当前仓位信息
        val filter: PositionDetail? = descendingList.firstOrNull {
            // Because the list is sorted by createTime descending, the newest position for this
            // contract wins when there are several.
            it.contractId == contractId
        }
        //当前合约里面的唯一对象
        if (null == filter) {
            // With no position for this contract, the label falls back to the empty state.
            setCloseAPositionTxEmpty()
        } else {
            // Any side other than BUY_MARKET or BUY_LIMIT, including unknown values, is treated as
            // a sell position.
            if (filter.side != SideType.BUY_MARKET.type && filter.side != SideType.BUY_LIMIT.type) {
                setCloseAPositionTxSell()
            } else {
                setCloseAPositionTxBuy()
            }
            // currentPositionSide is only updated when a matching position exists, so with no
            // position it keeps the previous side.
            currentPositionSide = filter.side
        }
    }

    private fun setCloseAPositionTxEmpty() {
        bindView.includeOrder.tvCloseAPositionTx.text =
            UiUtil.getResString(requireContext(), R.string.s_close_a_position_sell)
        bindView.includeOrder.tvCloseAPositionNum.text =
            UiUtil.getResString(requireContext(), R.string.s_no_position)
    }

    private fun setCloseAPositionTxBuy() {
        bindView.includeOrder.tvCloseAPositionTx.text =
            UiUtil.getResString(requireContext(), R.string.s_close_a_position_sell)
        bindView.includeOrder.tvCloseAPositionNum.text =
            UiUtil.getResString(requireContext(), R.string.s_amount) + "(" + positionBuyNum + ")"
    }

    private fun setCloseAPositionTxSell() {
        bindView.includeOrder.tvCloseAPositionTx.text =
            UiUtil.getResString(requireContext(), R.string.s_close_a_position_buy)
        bindView.includeOrder.tvCloseAPositionNum.text =
            UiUtil.getResString(requireContext(), R.string.s_amount) + "(" + positionBuyNum + ")"
    }

    //显示主图指标对话框
    private fun showMasterChartTargetPopWindow() {
        // moveUpToKeyboard is off, so the popup stays in place when the keyboard opens.
        XPopup.Builder(context)
            .hasShadowBg(false)
            .moveUpToKeyboard(false)
            .isViewMode(true)
            .asCustom(myMasterChartTargetPopWindow)
            .show()
    }

    //显示辅图指标对话框
    private fun showAuxiliaryChartTargetPopWindow() {
        XPopup.Builder(context)
            .hasShadowBg(false)
            .moveUpToKeyboard(false)
            .isViewMode(true)
            .asCustom(myAuxiliaryChartTargetPopWindow)
            .show()
    }

    //显示分时或分钟对话框
    private fun showMinPopWindows() {
        // Touch-through lets the chart and tabs keep taking touches while this popup, anchored to
        // the tab view, is open.
        XPopup.Builder(context)
            .hasShadowBg(false)
            .isTouchThrough(true)
            .atView(bindView.viewTab)
            .isCenterHorizontal(true)
            .asCustom(myMinPopWindows)
            .show()
    }

    //显示图表设置弹窗
    private fun showChartSetPopWindow() {
        XPopup.Builder(context)
            .hasShadowBg(false)
            .isTouchThrough(true)
            .atView(bindView.ivSet)
            .asCustom(myChartSetPopWindow)
            .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The keyboard is released after the superclass destroy step, before the contract event is
        // sent.
        safeKeyboard.release()
        // The current contract is broadcast only when the fragment is visible as it is destroyed;
        // a hidden fragment sends nothing.
        if (!isHidden) {
            EventPush.ins().send(WebSocketEvent.CHANGE_CONTRACT.event, Gson().toJson(contractInfoBean))
        }
    }

    inner class MyOnGlobalLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener is removed on its first call, so the heights are split only once, from
            // the first measured chart height. For example, a chart of 841 px with kLineAddHeight
            // 100, a time bar of 40 and auxiliaryMarginTop 20 leaves 681. Halved with HALF_UP at
            // scale 0, that gives 341 for each auxiliary chart and 441 for the main chart.
            val chart = bindView.chart
            //移除监听者
            chart.viewTreeObserver.removeOnGlobalLayoutListener(this)
            //主图指标的高度和辅助指标的高度每个占一半
            auxiliaryHeight = (chart.height - kLineAddHeight - timeBarConfig.height - auxiliaryMarginTop).toBigDecimal().divide(2.toBigDecimal(), 0,
                RoundingMode.HALF_UP).toInt()
            //主图指标的高度
            kChartConfig.height = auxiliaryHeight + kLineAddHeight
            //辅助指标的高度
            volumeChartConfig.height = auxiliaryHeight
            // Every auxiliary chart gets the same height, so switching between volume, MACD, KDJ
            // and RSI keeps the layout the same.
            macdChartConfig.height = auxiliaryHeight
            kdjChartConfig.height = auxiliaryHeight
            rsiChartConfig.height = auxiliaryHeight
            //设置默认图表配置信息
            chart.setConfig(chartConfig)
            // The button is placed from the auxiliary height just computed, so this call must
            // follow the split.
            setAuxiliaryBtnLocation(auxiliaryHeight)
        }
    }
}
