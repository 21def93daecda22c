package com.example.lib_main.ui.fragment

import com.example.lib_framework.module.ChartTargetBean
import com.google.gson.reflect.TypeToken

/**
 * name: PopChartTargetTypeToken2
 */
class PopChartTargetTypeToken2 : TypeToken<MutableList<ChartTargetBean>?>()
