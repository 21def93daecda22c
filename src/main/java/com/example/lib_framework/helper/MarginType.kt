/*
 * Codes the two margin modes as 50 for by-lot and 49 for by-ratio.
 */
package com.example.lib_framework.helper

enum class MarginType(val type: Int) {
    BY_LOT(50),BY_RATIO(49)
}
