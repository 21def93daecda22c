// Stand-in for the stock chart library's page of bars (com.github.yf.stockchart, not served):
// add is true when the bars are an older page to put before the ones shown.
package com.github.yf.stockchart.entities

class ChartLoadEntity(val add: Boolean, val chart: List<IKEntity>?)
