package com.example.lib_main.ui.fragment

import com.example.lib_framework.module.ChartTargetBean
import com.google.gson.reflect.TypeToken

/**
 * name: SpecialChartTargetTypeToken2
 */
class SpecialChartTargetTypeToken2 : TypeToken<MutableList<ChartTargetBean>?>()
