// Stand-in for the stock chart library's OnLoadMoreListener (com.github.yf.stockchart, not served):
// called when the user scrolls to an edge of the loaded bars.
package com.github.yf.stockchart.listener;

public interface OnLoadMoreListener {
    void onLeftLoadMore();

    void onRightLoadMore();
}
