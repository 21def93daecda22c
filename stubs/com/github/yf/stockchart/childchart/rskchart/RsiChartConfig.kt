// Stand-in for the stock chart library's RSI chart (com.github.yf.stockchart, not served): its
// settings only; the indicator is not computed.
package com.github.yf.stockchart.childchart.rskchart

import com.github.yf.stockchart.IStockChart
import com.github.yf.stockchart.childchart.base.AbsChildChartFactory
import com.github.yf.stockchart.childchart.base.BaseChildChartConfig
import com.github.yf.stockchart.childchart.base.HighlightLabelConfig
import com.github.yf.stockchart.index.Index

class RsiChartConfig : BaseChildChartConfig() {
    var index: Index? = Index.RSI()
    var highlightLabelLeft: HighlightLabelConfig? = null
}

class RsiChartFactory(stockChart: IStockChart, config: RsiChartConfig) :
    AbsChildChartFactory<RsiChartConfig>(stockChart, config)
