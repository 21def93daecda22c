package com.example.lib_main.ui.fragment

import com.example.lib_framework.module.ChartTargetBean
import com.google.gson.reflect.TypeToken

/**
 * name: PopChartTargetTypeToken1
 */
class PopChartTargetTypeToken1 : TypeToken<MutableList<ChartTargetBean>?>()
