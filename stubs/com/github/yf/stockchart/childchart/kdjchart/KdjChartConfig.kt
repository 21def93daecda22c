// Stand-in for the stock chart library's KDJ chart (com.github.yf.stockchart, not served): its
// settings only; the indicator is not computed.
package com.github.yf.stockchart.childchart.kdjchart

import com.github.yf.stockchart.IStockChart
import com.github.yf.stockchart.childchart.base.AbsChildChartFactory
import com.github.yf.stockchart.childchart.base.BaseChildChartConfig
import com.github.yf.stockchart.childchart.base.HighlightLabelConfig
import com.github.yf.stockchart.index.Index

class KdjChartConfig : BaseChildChartConfig() {
    var index: Index? = Index.KDJ()
    var highlightLabelLeft: HighlightLabelConfig? = null
}

class KdjChartFactory(stockChart: IStockChart, config: KdjChartConfig) :
    AbsChildChartFactory<KdjChartConfig>(stockChart, config)
