/*
 * Orders position details by openTime, newest first.
 */
package com.example.lib_main.ui.fragment

import com.example.lib_framework.module.PositionDetail
import kotlin.comparisons.compareValues

class UpdateCloseOutPositionNumComparator : Comparator<PositionDetail> {
    override fun compare(left: PositionDetail, right: PositionDetail): Int {
        // Passing right before left reverses the natural ascending order.
        return compareValues(right.openTime, left.openTime)
    }
}
