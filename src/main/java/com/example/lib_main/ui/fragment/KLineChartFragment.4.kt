package com.example.lib_main.ui.fragment

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.helper.ChartType
import com.example.lib_framework.helper.PriceType
import com.example.lib_framework.module.ChartTargetBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_framework.utils.UiUtil.getResColor
import com.example.lib_main.R
import com.example.lib_main.databinding.FragmentKLineBinding
import com.example.lib_main.module.TabBean
import com.example.lib_main.view_model.ViewModelContract
import com.github.yf.stockchart.StockChartConfig
import com.github.yf.stockchart.childchart.base.AbsChildChartFactory
import com.github.yf.stockchart.childchart.kchart.KChartConfig
import com.github.yf.stockchart.util.TargetUtil
import com.google.gson.reflect.TypeToken

/**
 * Shows the K-line chart with its period tabs, master and auxiliary indicator panes, price panel
 * and order areas; indicator choices are read from MMKV as Gson JSON.
 */
class KLineChartFragment : BaseMvvmFragment<FragmentKLineBinding, ViewModelContract>() {

    companion object {
        private const val KEY_MASTER_CHART_TARGET = "masterChartTargetList"

        private const val KEY_AUXILIARY_CHART_TARGET = "auxiliaryChartTargetList"

    }

    private lateinit var masterTypeList: MutableList<ChartTargetBean>

    private lateinit var auxiliaryTypeList: MutableList<ChartTargetBean>

    private lateinit var masterAllTypeList: MutableList<ChartTargetBean>

    private lateinit var auxiliaryAllList: MutableList<ChartTargetBean>

    /**
     * Number of auxiliary panes added, used as the key limit when child chart factories are
     * attached.
     */
    private var auxiliaryNum = 1

    private lateinit var chartConfig: StockChartConfig

    private lateinit var kChartConfig: KChartConfig

    private var auxiliaryTitleXOffset: Float = 0f

    private var currentChartTabIndex: Int = 0

    private lateinit var chartPeriodCacheList: MutableList<ChartType>

    private lateinit var chartType: ChartType

    private lateinit var tabList: ArrayList<TabBean>

    /**
     * Keys are compared against auxiliaryNum to decide which factories become child charts.
     */
    private lateinit var mChildChartFactories: Map<Int, AbsChildChartFactory<*>>


    /**
     * 设置均线副图指标
     */
    private fun setChartTargetPopWindowData() {
        tabList = arrayListOf()
        // At most seven period tabs are built, matching the seven-column grid below; with ten
        // cached periods only indexes 0 to 6 appear.
        if (chartPeriodCacheList.size > 7) {
            chartPeriodCacheList.forEachIndexed { position, chartType ->
                if (position < 7) {
                    tabList.add(
                        TabBean(
                            UiUtil.getChartType(requireContext(), chartType.type),
                            position == currentChartTabIndex
                        )
                    )
                }
            }
        } else {
            // Seven or fewer periods are all shown, leaving unused grid cells when there are fewer
            // than seven.
            chartPeriodCacheList.forEachIndexed { position, chartType ->
                tabList.add(
                    TabBean(
                        UiUtil.getChartType(requireContext(), chartType.type),
                        position == currentChartTabIndex
                    )
                )
            }
        }
        // The list is set before the adapter is attached so the first layout already has all tabs.
        getTabAdapter().setList(tabList)
        (bindView as FragmentKLineBinding).tab.apply {
            adapter = getTabAdapter()
            // Seven columns put every tab on one row.
            layoutManager = GridLayoutManager(requireContext(), 7)
            ((bindView as FragmentKLineBinding).tab.itemAnimator as SimpleItemAnimator).apply {
                // Disabling change animations stops the selected tab from flickering when its item
                // is updated.
                supportsChangeAnimations = false
            }
            // Each run replaces the adapter data, while the tab strip size stays fixed by the
            // grid, so fixed size spares a full relayout.
            setHasFixedSize(true)
        }
        // 获取主图指标数据
        val masterJson = SpUtils.mkv.decodeString(KEY_MASTER_CHART_TARGET)
        // A missing key yields an empty list, which falls through to the defaults below; the
        // non-null assertion throws if the stored string parses to JSON null.
        val masterData: MutableList<ChartTargetBean> =
            if (masterJson == null) mutableListOf()
            else SpUtils.gson.fromJson<MutableList<ChartTargetBean>>(
                masterJson,
                object : TypeToken<MutableList<ChartTargetBean>>() {}.type
            )!!
        // An empty stored list is treated like no stored list, so the defaults show MA alone on
        // the master chart.
        val masterAllList = masterData.ifEmpty {
            mutableListOf(
                ChartTargetBean("MA", 1, true),
                ChartTargetBean("EMA", 2, false),
                ChartTargetBean("BOLL", 3, false),
                ChartTargetBean("CLEAR", 4, false)
            )
        }

        // 获取副图指标数据
        val auxiliaryJson = SpUtils.mkv.decodeString(KEY_AUXILIARY_CHART_TARGET)
        // Mirrors the master read, with the same throw when the stored text parses to null.
        val auxiliaryData: MutableList<ChartTargetBean> =
            if (auxiliaryJson == null) mutableListOf()
            else SpUtils.gson.fromJson<MutableList<ChartTargetBean>>(
                auxiliaryJson,
                object : TypeToken<MutableList<ChartTargetBean>>() {}.type
            )!!
        // Same fallback for the auxiliary chart: VOL shown, the other three hidden.
        val auxiliaryAllList = auxiliaryData.ifEmpty {
            mutableListOf(
                ChartTargetBean("VOL", 1, true),
                ChartTargetBean("MACD", 2, false),
                ChartTargetBean("KDJ", 3, false),
                ChartTargetBean("RSI", 4, false)
            )
        }

        // Shown lists keep the stored order, which is the order the chart uses, so reordering the
        // stored list changes which target comes first.
        val masterShowList = mutableListOf<ChartTargetBean>()
        val auxiliaryShowList = mutableListOf<ChartTargetBean>()
        masterAllList.forEach {
            if (it.isShow) masterShowList.add(it)
        }
        auxiliaryAllList.forEach {
            if (it.isShow) auxiliaryShowList.add(it)
        }

        // List equality is by element, so the chart is rebuilt only when the set or order of shown
        // targets differs from the current one; a stored list that resolves to the same targets
        // leaves the chart untouched.
        if (masterShowList != this.masterTypeList) {
            // 主图指标改变了
            this.masterTypeList.clear()
            // The full list is stored before initMasterChartSet so it rebuilds from the new data
            // rather than the old.
            this.masterAllTypeList = masterAllList
            initMasterChartSet()
            // Only the first shown master target drives the chart, so masterTypeList must hold at
            // least one entry after initMasterChartSet; if every stored target has isShow false
            // this index throws.
            kChartConfig.index = TargetUtil.getMasterChartTarget(this.masterTypeList[0].chartType)
            // The title offset is reapplied because a freshly built index object starts without
            // it.
            kChartConfig.index?.textMarginLeft = auxiliaryTitleXOffset
            (bindView as FragmentKLineBinding).chart.notifyChanged()
        }

        if (auxiliaryShowList != this.auxiliaryTypeList) {
            // 副图指标改变了
            this.auxiliaryTypeList.clear()
            // Same ordering as for the master chart: the full list must be in place before
            // initAuxiliaryChartSet runs.
            this.auxiliaryAllList = auxiliaryAllList
            initAuxiliaryChartSet()
            // Existing child charts are removed before re-adding, otherwise addChildCharts would
            // stack duplicate panes on each change.
            clearAuxiliaryChart()
            // Factories are added only for keys up to auxiliaryNum + 1; with auxiliaryNum = 1,
            // keys 0, 1 and 2 are added, the same filter applied after clearAuxiliaryChart removed
            // the old children.
            mChildChartFactories.forEach { (k, r) ->
                if (k < auxiliaryNum + 1) {
                    chartConfig.addChildCharts(r)
                }
            }

            (bindView as FragmentKLineBinding).chart.notifyChanged()
        }
    }

    /**
     * 价格类型转换
     */
    private fun getDefaultPriceType(priceType: Int): PriceType {
        // Codes with no matching type fall back to MARKET_PRICE, so an unknown stored code still
        // yields a usable price type.
        return if (priceType == PriceType.OPPONENT_PRICE.type) {
            PriceType.OPPONENT_PRICE
        } else if (priceType == PriceType.BUY_ONE_PRICE.type) {
            PriceType.BUY_ONE_PRICE
        } else if (priceType == PriceType.SELL_ONE_PRICE.type) {
            PriceType.SELL_ONE_PRICE
        } else if (priceType == PriceType.SUR_PRICE.type) {
            PriceType.SUR_PRICE
        } else if (priceType == PriceType.NEWEST_PRICE.type) {
            PriceType.NEWEST_PRICE
        } else if (priceType == PriceType.SUR_PRICE.type) {
            PriceType.SUR_PRICE
        } else {
            PriceType.MARKET_PRICE
        }
    }

    /**
     * Re-applies night colours and icons to every view; the binding is cast on each call, so the
     * view must exist when this runs.
     */
    override fun initNightModeUI() {
        super.initNightModeUI()
        (bindView as FragmentKLineBinding).ivBack.setImageResource(R.mipmap.icon_back)
        (bindView as FragmentKLineBinding).tvTitle.setTextColor(getResColor(R.color.color_f2f2))
        (bindView as FragmentKLineBinding).tvCode.setTextColor(getResColor(R.color.color_6d81))
        (bindView as FragmentKLineBinding).rlTab.setBackgroundResource(R.color.color_2828)
        (bindView as FragmentKLineBinding).ivTabArrow.setImageResource(R.mipmap.icon_arrow_right_down_6767)
        (bindView as FragmentKLineBinding).ivSet.setImageResource(R.mipmap.icon_setting)
        // The chart background is set through the config, not the view, so it stays in place when
        // the chart redraws.
        chartConfig.setBackgroundColor(getResColor(R.color.color_020))
        (bindView as FragmentKLineBinding).includePrice.layoutChartPriceBg.setBackgroundResource(R.color.color_020)
        (bindView as FragmentKLineBinding).includePrice.tvSellPriceTx.setTextColor(getResColor(R.color.color_f2f2))
        (bindView as FragmentKLineBinding).includePrice.tvSellNum.setTextColor(getResColor(R.color.color_f2f2))
        (bindView as FragmentKLineBinding).includePrice.tvBuyPriceTx.setTextColor(getResColor(R.color.color_f2f2))
        (bindView as FragmentKLineBinding).includePrice.tvBuyNum.setTextColor(getResColor(R.color.color_f2f2))
        (bindView as FragmentKLineBinding).includePrice.tvPositionQtyTx.setTextColor(getResColor(R.color.color_f2f2))
        (bindView as FragmentKLineBinding).includePrice.tvPositionQty.setTextColor(getResColor(R.color.color_f2f2))
        (bindView as FragmentKLineBinding).includePrice.tvTotalQtyTx.setTextColor(getResColor(R.color.color_f2f2))
        (bindView as FragmentKLineBinding).includePrice.tvTotalQty.setTextColor(getResColor(R.color.color_f2f2))
        (bindView as FragmentKLineBinding).includePrice.layoutChartPriceLine1.setBackgroundResource(
            R.color.color_2828
        )
        (bindView as FragmentKLineBinding).includePrice.layoutChartPriceLine2.setBackgroundResource(
            R.color.color_2828
        )
        (bindView as FragmentKLineBinding).includePrice.layoutChartPriceLine3.setBackgroundResource(
            R.color.color_2828
        )
        (bindView as FragmentKLineBinding).includePrice.layoutChartPriceLine4.setBackgroundResource(
            R.color.color_2828
        )
        (bindView as FragmentKLineBinding).includePrice.layoutChartPriceLine5.setBackgroundResource(
            R.color.color_2828
        )
        (bindView as FragmentKLineBinding).includeOrder.layoutFlashOrderRoot.setBackgroundResource(
            R.color.color_2626
        )
        (bindView as FragmentKLineBinding).includeOrder.etNum.setTextColor(getResColor(R.color.color_f2f2))
        (bindView as FragmentKLineBinding).includeOrder.etNum.setHintTextColor(
            getResColor(
                R.color.color_f2f2
            )
        )
        (bindView as FragmentKLineBinding).includeOrder.etPrice.setTextColor(getResColor(R.color.color_f2f2))
        (bindView as FragmentKLineBinding).includeOrder.etPrice.setHintTextColor(
            getResColor(
                R.color.color_f2f2
            )
        )
        (bindView as FragmentKLineBinding).includeDrawLine.layoutDrawLine.setBackgroundResource(R.color.color_2626)
        (bindView as FragmentKLineBinding).includeDrawLine.etNum.setTextColor(getResColor(R.color.color_f2f2))
        (bindView as FragmentKLineBinding).includeDrawLine.etNum.setHintTextColor(
            getResColor(
                R.color.color_f2f2
            )
        )
        (bindView as FragmentKLineBinding).rlMasterType.setBackgroundResource(R.drawable.bg_rect_4747_2)
        (bindView as FragmentKLineBinding).rlAuxiliaryType1.setBackgroundResource(R.drawable.bg_rect_4747_2)
        (bindView as FragmentKLineBinding).rlAuxiliaryType2.setBackgroundResource(R.drawable.bg_rect_4747_2)
        (bindView as FragmentKLineBinding).rlAuxiliaryType3.setBackgroundResource(R.drawable.bg_rect_4747_2)
        (bindView as FragmentKLineBinding).rlAuxiliaryType4.setBackgroundResource(R.drawable.bg_rect_4747_2)
        (bindView as FragmentKLineBinding).ivMasterType.setImageResource(R.mipmap.triangle_down)
        (bindView as FragmentKLineBinding).ivAuxiliaryType1.setImageResource(R.mipmap.triangle_down)
        (bindView as FragmentKLineBinding).ivAuxiliaryType2.setImageResource(R.mipmap.triangle_down)
        (bindView as FragmentKLineBinding).ivAuxiliaryType3.setImageResource(R.mipmap.triangle_down)
        (bindView as FragmentKLineBinding).ivAuxiliaryType4.setImageResource(R.mipmap.triangle_down)
        (bindView as FragmentKLineBinding).tvMasterType.setTextColor(getResColor(R.color.color_f2f2))
        (bindView as FragmentKLineBinding).tvAuxiliaryType1.setTextColor(getResColor(R.color.color_f2f2))
        (bindView as FragmentKLineBinding).tvAuxiliaryType2.setTextColor(getResColor(R.color.color_f2f2))
        (bindView as FragmentKLineBinding).tvAuxiliaryType3.setTextColor(getResColor(R.color.color_f2f2))
        (bindView as FragmentKLineBinding).tvAuxiliaryType4.setTextColor(getResColor(R.color.color_f2f2))
        (bindView as FragmentKLineBinding).tvDraw.setTextColor(getResColor(R.color.color_ccc))
        (bindView as FragmentKLineBinding).ivDraw.setImageResource(R.mipmap.icon_draw_order)
        (bindView as FragmentKLineBinding).tvWarm.setTextColor(getResColor(R.color.color_ccc))
        (bindView as FragmentKLineBinding).ivWarm.setImageResource(R.mipmap.icon_warn)
        (bindView as FragmentKLineBinding).tvCollect.setTextColor(getResColor(R.color.color_ccc))
        (bindView as FragmentKLineBinding).ivCollect.setImageResource(R.mipmap.icon_collect)
        (bindView as FragmentKLineBinding).clFlashOrderBg.setBackgroundResource(R.color.color_1e1f)
        (bindView as FragmentKLineBinding).llHighlightInfo.setBackgroundResource(R.color.color_2828)
        (bindView as FragmentKLineBinding).tvHighlightHigh.setTextColor(getResColor(R.color.color_f2f2))
        (bindView as FragmentKLineBinding).tvHighlightLow.setTextColor(getResColor(R.color.color_f2f2))
        (bindView as FragmentKLineBinding).tvHighlightOpen.setTextColor(getResColor(R.color.color_f2f2))
        (bindView as FragmentKLineBinding).tvHighlightClose.setTextColor(getResColor(R.color.color_f2f2))
        (bindView as FragmentKLineBinding).tvHighlightChange.setTextColor(getResColor(R.color.color_f2f2))
        (bindView as FragmentKLineBinding).tvHighlightVolume.setTextColor(getResColor(R.color.color_f2f2))
        (bindView as FragmentKLineBinding).ivTriangleLeft.setImageResource(R.mipmap.icon_triangle_left)
        (bindView as FragmentKLineBinding).ivTriangleRight.setImageResource(R.mipmap.icon_triangle_right)
        // The keyboard is updated last so it picks up the current mode after the views around it
        // have been restyled.
        getSafeKeyboard().updateUIByMode()
    }

}
