// Stand-in for the stock chart library's HighlightLabelConfig (com.github.yf.stockchart, not served):
// the look of the value label beside the highlight line; sizes in whole pixels.
package com.github.yf.stockchart.childchart.base

import com.github.yf.stockchart.util.NumberFormatUtil

class HighlightLabelConfig(
    val bgColor: Int,
    val padding: Int = 0,
    val textSize: Int = 0,
    val textMarginLeft: Int = 0,
    val highlightMarginHorizontal: Int = 0,
    val textFormat: (Float) -> String = { NumberFormatUtil.formatPrice(it) },
    val yLabelFormatter: (Float) -> String = { NumberFormatUtil.formatPrice(it) },
    val formatter: (Float) -> String = { NumberFormatUtil.formatPrice(it) }
)
