// Stand-in for the stock chart library's TargetUtil (com.github.yf.stockchart, not served):
// maps the app's master-chart target id to the indicator drawn on the K chart.
package com.github.yf.stockchart.util

import com.github.yf.stockchart.index.Index

object TargetUtil {
    /** 1 MA, 2 EMA, 3 BOLL; anything else (4 is "clear") means no indicator. */
    fun getMasterChartTarget(chartType: Int): Index? = when (chartType) {
        1 -> Index.MA()
        2 -> Index.EMA()
        3 -> Index.BOLL()
        else -> null
    }
}
