// Stand-in for the stock chart library's OnHighlightListener (com.github.yf.stockchart, not served):
// called while the user long-presses over the bars.
package com.github.yf.stockchart.listener;

import com.github.yf.stockchart.entities.Highlight;

public interface OnHighlightListener {
    void onHighlightBegin();

    void onHighlight(Highlight highlight);

    void onHighlightEnd();
}
