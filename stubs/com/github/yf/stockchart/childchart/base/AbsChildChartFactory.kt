// Stand-in for the stock chart library's AbsChildChartFactory (com.github.yf.stockchart, not served):
// a child chart (K chart, time bar, volume, indicators) added to a StockChartConfig; draws nothing.
package com.github.yf.stockchart.childchart.base

import com.github.yf.stockchart.IStockChart

abstract class AbsChildChartFactory<C : BaseChildChartConfig>(val stockChart: IStockChart, val childChartConfig: C)
