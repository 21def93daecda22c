package com.example.lib_main.ui.fragment

import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.lib_common.event.EventPush
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.getDp2px
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.FragmentTimeLineBinding
import com.example.lib_main.view_model.ViewModelContract
import com.example.lib_net.manager.WebSocketEvent
import com.github.yf.stockchart.StockChartConfig
import com.github.yf.stockchart.childchart.base.HighlightLabelConfig
import com.github.yf.stockchart.childchart.kchart.KChartConfig
import com.github.yf.stockchart.childchart.kdjchart.KdjChartConfig
import com.github.yf.stockchart.childchart.kdjchart.KdjChartFactory
import com.github.yf.stockchart.childchart.macdchart.MacdChartConfig
import com.github.yf.stockchart.childchart.macdchart.MacdChartFactory
import com.github.yf.stockchart.childchart.rskchart.RsiChartConfig
import com.github.yf.stockchart.childchart.rskchart.RsiChartFactory
import com.github.yf.stockchart.childchart.timebar.TimeBarConfig
import com.github.yf.stockchart.childchart.timebar.TimeBarFactory
import com.github.yf.stockchart.childchart.volumechart.VolumeChartConfig
import com.github.yf.stockchart.childchart.volumechart.VolumeChartFactory
import com.github.yf.stockchart.util.DimensionUtil
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import java.math.BigDecimal
import java.math.RoundingMode

// Excerpt of TimeLineChartFragment: this part configures the volume, time bar, MACD, KDJ and RSI
// charts, shows the target pop-up windows, releases resources on destroy and resizes the charts
// through a layout listener. The members below are declared in other parts of the class:
// private fun getMyMasterChartTargetPopWindow(): ChartTargetPopWindow
// private fun getMyAuxiliaryChartTargetPopWindow(): ChartTargetPopWindow
// private fun getSafeKeyboard(): SafeKeyboard
class TimeLineChartFragment : BaseMvvmFragment<FragmentTimeLineBinding, ViewModelContract>() {

    // 图表配置
    private val chartConfig = StockChartConfig()

    // 副图标题边距
    private val auxiliaryTitleXOffset = 0f

    // 主图配置
    private val kChartConfig = KChartConfig()

    // 副图配置
    private val volumeChartConfig = VolumeChartConfig()
    private val timeBarConfig = TimeBarConfig()
    private val macdChartConfig = MacdChartConfig()
    private val kdjChartConfig = KdjChartConfig()
    private val rsiChartConfig = RsiChartConfig()
    private var auxiliaryMarginTop = 0
    private var auxiliaryHeight = 0
    private var kLineAddHeight = 0

    //子图工厂
    private var volumeChartFactory: VolumeChartFactory? = null //成交量
    private var timeBarFactory: TimeBarFactory? = null
    private var macdChartFactory: MacdChartFactory? = null
    private var kdjChartFactory: KdjChartFactory? = null

    //单rsi
    private var rsiChartFactory: RsiChartFactory? = null

    private var showChartXTime = true

    lateinit var contractInfoBean: ContractInfoBean
    private fun initVolumeChart() {
        // The factory keeps the same config object, so the settings assigned below still take
        // effect as long as they come before the chart config is applied.
        volumeChartFactory = VolumeChartFactory(bindView.chart, volumeChartConfig)
        volumeChartConfig.marginTop = DimensionUtil.dp2px(requireContext(), 5f)
        volumeChartConfig.highlightLabelLeft = HighlightLabelConfig(
            UiUtil.getResColor(R.color.color_a3a3),
            padding = DimensionUtil.dp2px(requireContext(), 5f),
            textSize = DimensionUtil.sp2px(requireContext(), 10f),
            formatter = { it.toString() }
        )
    }

    private fun initTimeBar() {
        timeBarFactory = TimeBarFactory(bindView.chart, timeBarConfig)
        timeBarConfig.highlightLabelBgColor = UiUtil.getResColor(R.color.color_a3a3)
        timeBarConfig.labelTextColor = UiUtil.getResColor(R.color.color_e51d)
        timeBarConfig.type = TimeBarConfig.Type.DayTime()
        // A label size of zero hides the time axis text while keeping the time bar itself.
        timeBarConfig.labelTextSize = if (showChartXTime) 11f.dp2px else 0f

    }

    private fun initMacdChart() {
        macdChartFactory = MacdChartFactory(bindView.chart, macdChartConfig)
        macdChartConfig.marginTop = DimensionUtil.dp2px(requireContext(), 5f)
        // index may be null, in which case the title offset is left as the library default.
        macdChartConfig.index?.textMarginLeft = auxiliaryTitleXOffset
        macdChartConfig.highlightLabelLeft = HighlightLabelConfig(
            UiUtil.getResColor(R.color.color_a3a3),
            padding = DimensionUtil.dp2px(requireContext(), 5f),
            textSize = DimensionUtil.sp2px(requireContext(), 10f)
        )
    }

    private fun initKdjChart() {
        kdjChartFactory = KdjChartFactory(bindView.chart, kdjChartConfig)
        kdjChartConfig.marginTop = DimensionUtil.dp2px(requireContext(), 5f)
        kdjChartConfig.index?.textMarginLeft = auxiliaryTitleXOffset
        kdjChartConfig.highlightLabelLeft = HighlightLabelConfig(
            UiUtil.getResColor(R.color.color_a3a3),
            padding = DimensionUtil.dp2px(requireContext(), 5f),
            textSize = DimensionUtil.sp2px(requireContext(), 10f)
        )
    }

    private fun initRsiChart() {
        rsiChartFactory = RsiChartFactory(bindView.chart, rsiChartConfig)
        rsiChartConfig.marginTop = DimensionUtil.dp2px(requireContext(), 5f)
        rsiChartConfig.index?.textMarginLeft = auxiliaryTitleXOffset
        rsiChartConfig.highlightLabelLeft = HighlightLabelConfig(
            UiUtil.getResColor(R.color.color_a3a3),
            padding = DimensionUtil.dp2px(requireContext(), 5f),
            textSize = DimensionUtil.sp2px(requireContext(), 10f)
        )
    }


    private fun showMasterChartTargetPopWindow() {
        // View mode with no shadow and no keyboard shift keeps the pop-up inside the fragment view
        // without dimming the chart.
        XPopup.Builder(context)
            .hasShadowBg(false)
            .moveUpToKeyboard(false)
            .isViewMode(true)
            .asCustom(getMyMasterChartTargetPopWindow()).show()
    }

    private fun showAuxiliaryChartTargetPopWindow() {
        XPopup.Builder(context)
            .hasShadowBg(false)
            .moveUpToKeyboard(false)
            .isViewMode(true)
            .asCustom(getMyAuxiliaryChartTargetPopWindow()).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released after super.onDestroy(), on every destroy whether or not the fragment is
        // hidden.
        getSafeKeyboard().release()
        // Sent only when the fragment is visible at destroy time, so a hidden fragment does not
        // switch the subscribed contract.
        if (!isHidden) {
            // 通知切换到当前合约
            EventPush.ins()
                .send(WebSocketEvent.CHANGE_CONTRACT.event, Gson().toJson(contractInfoBean))
        }
    }

    /**
     * Heights are computed here because the chart's measured height is zero until the first layout
     * pass.
     */
    inner class MyOnGlobalLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {


        override fun onGlobalLayout() {
            // Removed first so the resize runs only once; setting the config and layout params
            // below triggers another layout pass that would otherwise call this again.
            bindView.chart.viewTreeObserver.removeOnGlobalLayoutListener(this)
            // Space left after the extra main-chart height, the time bar and the auxiliary top
            // margin; it can be zero or negative if the chart view is shorter than those fixed
            // parts.
            val height = bindView.chart.height - kLineAddHeight - timeBarConfig.height -
                    auxiliaryMarginTop

            // Integer division with HALF_UP rounding splits the remaining height between the main
            // chart and one auxiliary chart, e.g. 601 px left gives 301, so the two parts can sum
            // to one pixel more than the space available.
            auxiliaryHeight = BigDecimal(height).divide(
                BigDecimal(2),
                0,
                RoundingMode.HALF_UP
            ).toInt()
            // The main chart gets the same half as each auxiliary chart plus kLineAddHeight, so
            // only one auxiliary chart is meant to be visible at a time.
            kChartConfig.height = auxiliaryHeight + kLineAddHeight
            volumeChartConfig.height = auxiliaryHeight
            macdChartConfig.height = auxiliaryHeight
            kdjChartConfig.height = auxiliaryHeight
            rsiChartConfig.height = auxiliaryHeight
            // Reassigned after all heights are set so the chart picks up the new sizes in one
            // step.
            bindView.chart.config = chartConfig
            val barTop = timeBarConfig.height
                val rlAuxiliaryLP = bindView.rlAuxiliaryType.layoutParams as ConstraintLayout.LayoutParams
                // Places the auxiliary type selector just under the time bar, main chart and
                // auxiliary margin, matching the heights computed above.
                rlAuxiliaryLP.topMargin = barTop + auxiliaryHeight + auxiliaryMarginTop + kLineAddHeight
                bindView.rlAuxiliaryType.layoutParams = rlAuxiliaryLP

        }
    }


}
