// Stand-in for the stock chart library's indicator setting (com.github.yf.stockchart, not served):
// which indicator a chart draws and where its title starts; no indicator maths is done.
package com.github.yf.stockchart.index

sealed class Index {
    var textMarginLeft: Float = 0f

    class MA : Index()
    class EMA : Index()
    class BOLL : Index()
    class MACD : Index()
    class KDJ : Index()
    class RSI : Index()
}
