// Stand-in for the stock chart library's MACD chart (com.github.yf.stockchart, not served): its
// settings only; the indicator is not computed.
package com.github.yf.stockchart.childchart.macdchart

import com.github.yf.stockchart.IStockChart
import com.github.yf.stockchart.childchart.base.AbsChildChartFactory
import com.github.yf.stockchart.childchart.base.BaseChildChartConfig
import com.github.yf.stockchart.childchart.base.HighlightLabelConfig
import com.github.yf.stockchart.index.Index

class MacdChartConfig : BaseChildChartConfig() {
    var index: Index? = Index.MACD()
    var highlightLabelLeft: HighlightLabelConfig? = null
}

class MacdChartFactory(stockChart: IStockChart, config: MacdChartConfig) :
    AbsChildChartFactory<MacdChartConfig>(stockChart, config)
