// Stand-in for the stock chart library's K chart (com.github.yf.stockchart, not served): the main
// chart's settings; sizes in whole pixels. Drawing is left to StockChart.
package com.github.yf.stockchart.childchart.kchart

import com.github.yf.stockchart.IStockChart
import com.github.yf.stockchart.childchart.base.AbsChildChartFactory
import com.github.yf.stockchart.childchart.base.BaseChildChartConfig
import com.github.yf.stockchart.childchart.base.HighlightLabelConfig
import com.github.yf.stockchart.index.Index

class KChartConfig(var kChartType: KChartType = KChartType.CANDLE()) : BaseChildChartConfig() {
    var index: Index? = null
    var indexStrokeWidth: Int = 0
    var hollowChartLineStrokeWidth: Int = 0
    var leftLabelConfig: LabelConfig? = null
    var highlightLabelLeft: HighlightLabelConfig? = null

    // Renamed setters: setLineChartColor() is also called by name, and isShowDrawLine's setter
    // would clash with showDrawLine's.
    @set:JvmName("assignLineChartColor")
    var lineChartColor: Int = 0

    var showDrawLine: Boolean = false

    @set:JvmName("assignIsShowDrawLine")
    var isShowDrawLine: Boolean
        get() = showDrawLine
        set(value) {
            showDrawLine = value
        }

    fun setLineChartColor(color: Int) {
        lineChartColor = color
    }

    sealed class KChartType {
        class CANDLE : KChartType()
        class HOLLOW : KChartType()
        class LINE : KChartType()
        class MOUNTAIN : KChartType()
    }

    class LabelConfig(
        val count: Int,
        val formatter: (Float) -> String,
        val textSize: Int,
        val textColor: Int,
        val horizontalMargin: Int,
        val marginTop: Int,
        val marginBottom: Int
    )
}

class KChartFactory(stockChart: IStockChart, config: KChartConfig) :
    AbsChildChartFactory<KChartConfig>(stockChart, config)
