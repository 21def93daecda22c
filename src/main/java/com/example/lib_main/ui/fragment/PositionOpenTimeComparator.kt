/*
 * Orders positions newest first by open time.
 */
package com.example.lib_main.ui.fragment

import com.example.lib_framework.module.PositionDetail
import kotlin.comparisons.compareValues

/**
 * name: PositionOpenTimeComparator
 */
class PositionOpenTimeComparator : Comparator<PositionDetail> {
    override fun compare(obj: PositionDetail, obj1: PositionDetail): Int {
        // The arguments are swapped, so a later openTime sorts before an earlier one.
        return compareValues(obj1.openTime, obj.openTime)
    }
}
