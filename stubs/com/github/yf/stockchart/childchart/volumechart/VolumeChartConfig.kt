// Stand-in for the stock chart library's volume chart (com.github.yf.stockchart, not served): its
// settings only; sizes in whole pixels.
package com.github.yf.stockchart.childchart.volumechart

import com.github.yf.stockchart.IStockChart
import com.github.yf.stockchart.childchart.base.AbsChildChartFactory
import com.github.yf.stockchart.childchart.base.BaseChildChartConfig
import com.github.yf.stockchart.childchart.base.HighlightLabelConfig

class VolumeChartConfig : BaseChildChartConfig() {
    var highlightLabelLeft: HighlightLabelConfig? = null
    var hollowChartLineStrokeWidth: Int = 0
}

class VolumeChartFactory(stockChart: IStockChart, config: VolumeChartConfig) :
    AbsChildChartFactory<VolumeChartConfig>(stockChart, config)
