// Stand-in for the stock chart library's drawn-line view (its package is not visible in the app, and
// com.github.yf.stockchart is not served): only its price listener is used, through StockChart.
package unnamed;

public class DrawLineView {
    public interface OrderPriceChangeListener {
        void orderPriceChange(String price);
    }
}
