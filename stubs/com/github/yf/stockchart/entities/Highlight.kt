// Stand-in for the stock chart library's highlight (com.github.yf.stockchart, not served):
// the index of the bar under the user's finger, as handed to OnHighlightListener.
package com.github.yf.stockchart.entities

class Highlight(val idx: Int)
