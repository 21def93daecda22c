// Stand-in for the stock chart library's BaseChildChartConfig (com.github.yf.stockchart, not served):
// what every child chart has: its height and top margin in pixels and its highlight listener.
package com.github.yf.stockchart.childchart.base;

import com.github.yf.stockchart.listener.OnHighlightListener;

public class BaseChildChartConfig {
    private int height;
    private int marginTop;
    private OnHighlightListener onHighlightListener;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public OnHighlightListener getOnHighlightListener() {
        return onHighlightListener;
    }

    public void setOnHighlightListener(OnHighlightListener onHighlightListener) {
        this.onHighlightListener = onHighlightListener;
    }
}
