// Stand-in for the stock chart library's drawn-line view (com.github.yf.stockchart is not served): only
// its price listener is used, through StockChart.
package com.github.yf.stockchart;

public class DrawLineView {
    public interface OrderPriceChangeListener {
        void orderPriceChange(String price);
    }
}
