// Stand-in for the stock chart library's IStockChart (com.github.yf.stockchart, not served):
// the chart as the child-chart factories and the app see it.
package com.github.yf.stockchart;

public interface IStockChart {
    StockChartConfig getConfig();

    void setConfig(StockChartConfig config);

    void notifyChanged();

    /** Index of the first bar that is not empty padding, or null when there is none. */
    Integer findFirstNotEmptyKEntityIdxInDisplayArea();
}
