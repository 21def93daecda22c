// Stand-in for the stock chart library's time bar (com.github.yf.stockchart, not served): the time
// axis's settings; the labels are not drawn.
package com.github.yf.stockchart.childchart.timebar

import com.github.yf.stockchart.IStockChart
import com.github.yf.stockchart.childchart.base.AbsChildChartFactory
import com.github.yf.stockchart.childchart.base.BaseChildChartConfig

class TimeBarConfig : BaseChildChartConfig() {
    var labelTextSize: Float = 0f
    var labelTextColor: Int = 0
    var highlightLabelBgColor: Int = 0
    var type: Type = Type.DayTime()

    sealed class Type {
        class DayTime : Type()
        class OneMinute : Type()
        class Hour : Type()
        class OneMinuteSec : Type()
        class Year : Type()
    }
}

class TimeBarFactory(stockChart: IStockChart, config: TimeBarConfig) :
    AbsChildChartFactory<TimeBarConfig>(stockChart, config)
