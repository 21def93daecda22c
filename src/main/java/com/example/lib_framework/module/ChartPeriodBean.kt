package com.example.lib_framework.module

import com.example.lib_framework.helper.ChartType

//图表周期, isSel 为选中
class ChartPeriodBean(val chartType: ChartType, var isSel: Boolean)
