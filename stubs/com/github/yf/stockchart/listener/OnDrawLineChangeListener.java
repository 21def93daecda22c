// Stand-in for the stock chart library's OnDrawLineChangeListener (com.github.yf.stockchart, not served):
// called when the user changes the drawn order line's side or lot.
package com.github.yf.stockchart.listener;

public interface OnDrawLineChangeListener {
    void onDrawLineChange(int orderSide, String orderLot);
}
