package com.example.lib_framework.module

//图表指标: chartType 为指标编号, isShow 为是否在图上可选, sel 为当前选中
data class ChartTargetBean(var title: String, var chartType: Int, var isShow: Boolean) {

    var sel = false

    /**
     * isSel and sel are one flag; the JvmName keeps this setter from clashing with sel's.
     */
    var isSel: Boolean
        get() = sel
        @JvmName("setIsSelAlias") set(value) {
            sel = value
        }
}
