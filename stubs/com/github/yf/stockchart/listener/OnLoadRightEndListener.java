// Stand-in for the stock chart library's OnLoadRightEndListener (com.github.yf.stockchart, not served):
// called when the chart is scrolled to its newest bar.
package com.github.yf.stockchart.listener;

public interface OnLoadRightEndListener {
    void OnLoadRightEnd();
}
