package com.example.lib_main.ui.fragment

import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.helper.ChartType
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.FragmentKLineBinding
import com.example.lib_main.module.TabBean
import com.example.lib_main.view_model.ViewModelContract
import com.github.yf.stockchart.StockChartConfig

/**
 * K-line chart screen that switches between the time-sharing view and period tabs and restyles its
 * views for the white theme.
 */
class KLineChartFragment : BaseMvvmFragment<FragmentKLineBinding, ViewModelContract>() {

    /**
     * Must be set before resetChartData runs, because that method reads it for the unsubscribe
     * call.
     */
    private lateinit var chartType: ChartType

    private val chartConfig = StockChartConfig()

    private var tabList = ArrayList<TabBean>()
    private var exchangeIdList: List<String> = ArrayList()
    private var contractIdList: List<String> = ArrayList()
    private var currentChartTabIndex = 0

    /**
     * Chart types indexed by tab position; currentChartTabIndex is used to index it directly.
     */
    private var chartPeriodCacheList: List<ChartType> = ArrayList()

    /**
     * Applies the light-theme colours and icons to every view and to the chart background.
     */
    override fun initWhiteModeUI() {
        super.initWhiteModeUI()
        getBindView().ivBack.setImageResource(R.mipmap.icon_back_white)
        getBindView().tvTitle.setTextColor(UiUtil.getResColor(R.color.color_020))
        getBindView().tvCode.setTextColor(UiUtil.getResColor(R.color.color_ddb5))
        getBindView().rlTab.setBackgroundResource(R.color.color_f7f7)
        getBindView().ivTabArrow.setImageResource(R.mipmap.icon_arrow_right_down_6767)
        getBindView().ivSet.setImageResource(R.mipmap.icon_setting_white)
        // The chart draws its own background, so setting the layout colours alone would not change
        // it.
        chartConfig.backgroundColor = UiUtil.getResColor(R.color.white)
        getBindView().includePrice.layoutChartPriceBg.setBackgroundResource(R.color.white)
        getBindView().includePrice.tvSellPriceTx.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        getBindView().includePrice.tvSellNum.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        getBindView().includePrice.tvBuyPriceTx.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        getBindView().includePrice.tvBuyNum.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        getBindView().includePrice.tvPositionQtyTx.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        getBindView().includePrice.tvPositionQty.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        getBindView().includePrice.tvTotalQtyTx.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        getBindView().includePrice.tvTotalQty.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        getBindView().includePrice.layoutChartPriceLine1.setBackgroundResource(R.color.color_f2f2)
        getBindView().includePrice.layoutChartPriceLine2.setBackgroundResource(R.color.color_f2f2)
        getBindView().includePrice.layoutChartPriceLine3.setBackgroundResource(R.color.color_f2f2)
        getBindView().includePrice.layoutChartPriceLine4.setBackgroundResource(R.color.color_f2f2)
        getBindView().includePrice.layoutChartPriceLine5.setBackgroundResource(R.color.color_f2f2)
        getBindView().includeOrder.layoutFlashOrderRoot.setBackgroundResource(R.color.color_E8E8)
        getBindView().includeOrder.etNum.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        getBindView().includeOrder.etNum.setHintTextColor(UiUtil.getResColor(R.color.color_1a1a))
        getBindView().includeOrder.etPrice.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        getBindView().includeOrder.etPrice.setHintTextColor(UiUtil.getResColor(R.color.color_1a1a))
        getBindView().includeDrawLine.layoutDrawLine.setBackgroundResource(R.color.color_E8E8)
        getBindView().includeDrawLine.etNum.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        getBindView().includeDrawLine.etNum.setHintTextColor(UiUtil.getResColor(R.color.color_1a1a))
        getBindView().rlMasterType.setBackgroundResource(R.drawable.bg_rect_f2f2_2)
        getBindView().rlAuxiliaryType1.setBackgroundResource(R.drawable.bg_rect_f2f2_2)
        getBindView().rlAuxiliaryType2.setBackgroundResource(R.drawable.bg_rect_f2f2_2)
        getBindView().rlAuxiliaryType3.setBackgroundResource(R.drawable.bg_rect_f2f2_2)
        getBindView().rlAuxiliaryType4.setBackgroundResource(R.drawable.bg_rect_f2f2_2)
        getBindView().ivMasterType.setImageResource(R.mipmap.triangle_down_white)
        getBindView().ivAuxiliaryType1.setImageResource(R.mipmap.triangle_down_white)
        getBindView().ivAuxiliaryType2.setImageResource(R.mipmap.triangle_down_white)
        getBindView().ivAuxiliaryType3.setImageResource(R.mipmap.triangle_down_white)
        getBindView().ivAuxiliaryType4.setImageResource(R.mipmap.triangle_down_white)
        getBindView().tvMasterType.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        getBindView().tvAuxiliaryType1.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        getBindView().tvAuxiliaryType2.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        getBindView().tvAuxiliaryType3.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        getBindView().tvAuxiliaryType4.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        getBindView().tvDraw.setTextColor(UiUtil.getResColor(R.color.color_474))
        getBindView().ivDraw.setImageResource(R.mipmap.icon_draw_order_white)
        getBindView().tvWarm.setTextColor(UiUtil.getResColor(R.color.color_474))
        getBindView().ivWarm.setImageResource(R.mipmap.icon_warn_white)
        getBindView().tvCollect.setTextColor(UiUtil.getResColor(R.color.color_474))
        getBindView().ivCollect.setImageResource(R.mipmap.icon_collect_white)
        getBindView().clFlashOrderBg.setBackgroundResource(R.color.color_faf)
        getBindView().llHighlightInfo.setBackgroundResource(R.color.color_f2f2)
        getBindView().tvHighlightHigh.setTextColor(UiUtil.getResColor(R.color.color_2828))
        getBindView().tvHighlightLow.setTextColor(UiUtil.getResColor(R.color.color_2828))
        getBindView().tvHighlightOpen.setTextColor(UiUtil.getResColor(R.color.color_2828))
        getBindView().tvHighlightClose.setTextColor(UiUtil.getResColor(R.color.color_2828))
        getBindView().tvHighlightChange.setTextColor(UiUtil.getResColor(R.color.color_2828))
        getBindView().tvHighlightVolume.setTextColor(UiUtil.getResColor(R.color.color_2828))
        getBindView().ivTriangleLeft.setImageResource(R.mipmap.icon_triangle_left_white)
        getBindView().ivTriangleRight.setImageResource(R.mipmap.icon_triangle_right_white)
        // The custom keyboard keeps its own styling and has to be told the mode changed.
        safeKeyboard.updateUIByMode()
    }

    /**
     * Wires the tab bar so that tapping a tab selects only that tab and switches the chart.
     */
    private fun initChartTab() {
        // 初始化分时和周期Tab
        tabAdapter.setOnItemClickListener { _, _, position ->
            tabList.forEachIndexed { index, any ->
                any.sel = index == position
            }
            // The list is passed again so the adapter redraws the new selection flags.
            tabAdapter.setList(tabList)
            cutChartType(position)
        }
    }

    /**
     * 切换分时周期index
     * @param position Tab Position
     */
    private fun cutChartType(position: Int) {
        // The index is stored before branching so that resetChartData, whether called now or
        // later, reads the tab that was tapped.
        currentChartTabIndex = position
        // Tab 6 is the one-minute period tab, the only tab whose cache entry may not exist yet.
        if (position == 6 /*1分钟周期*/) {
            // A size of 7 means the cache already holds the entry for index 6, so the period can
            // be applied at once without showing the popup.
            if (chartPeriodCacheList.size == 7) {// 1分钟pop已经初始过了, 直接取周期集合
                resetChartData()
            } else {
                // The cache has no entry for index 6 yet, so calling resetChartData here would
                // index past the end; the popup is shown instead.
                showMinPopWindows()
            }
        } else {
            resetChartData()
        }
    }

    /**
     * 根据分时或者周期, 赋值后初始化图表底部时间的类别, 并更新重置数据
     */
    private fun resetChartData() {
        val viewModel = getViewModel()
        // Unsubscribes with the old chartType before it is replaced below; swapping these two
        // steps would unsubscribe the new type and leave the old subscription open.
        viewModel.unSubscribeChart(exchangeIdList, contractIdList, chartType.getSubscribeType())
        // Picks the new chart type by tab index, so chartPeriodCacheList must hold an entry for
        // every tab up to currentChartTabIndex; index 6 only exists once the cache has seven
        // entries.
        chartType = chartPeriodCacheList[currentChartTabIndex]
        initTimeBarTypeByChartType()
        // Clears the old period's entries so bars of two periods never mix on one chart.
        chartConfig.removeAllKEntity()
        // State is reset before the new type is set and data is fetched, so the fetch starts from
        // a clean state.
        getViewModel().resetState()// 重置状态
        getViewModel().setChartType(chartType)
        // The callback is empty, so nothing runs here once the data returns.
        getViewModel().getChartData { }
    }
}
