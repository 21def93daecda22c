/*
 * Gson type token for deserializing a List of ChartTargetBean.
 */
package com.example.lib_main.ui.fragment

import com.example.lib_framework.module.ChartTargetBean
import com.google.gson.reflect.TypeToken

class SpecialChartTargetType1 : TypeToken<List<ChartTargetBean>>()
