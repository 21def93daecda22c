package com.example.lib_main.ui.fragment

import com.example.lib_framework.module.ChartTargetBean
import com.google.gson.reflect.TypeToken

/**
 * name: SpecialChartTargetTypeToken1
 */
class SpecialChartTargetTypeToken1 : TypeToken<MutableList<ChartTargetBean>?>()
