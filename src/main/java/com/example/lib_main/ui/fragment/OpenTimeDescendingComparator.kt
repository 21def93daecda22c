/*
 * Puts the latest openTime first. compareValues ranks null below any value, so entries with a null
 * openTime sort last.
 */
package com.example.lib_main.ui.fragment

import com.example.lib_framework.module.PositionDetail

/**
 * 按照openTime降序排序
 */
class OpenTimeDescendingComparator<T> : Comparator<PositionDetail> {
        override fun compare(o1: PositionDetail?, o2: PositionDetail?): Int {
            // 比较openTime，如果openTime相同，则保持原有顺序
            return compareValues(o2?.openTime, o1?.openTime)
        }
}
