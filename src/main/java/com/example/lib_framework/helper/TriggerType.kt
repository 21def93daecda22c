/*
 * Codes the two trigger kinds, TP and SL, as 1 and 2.
 */
package com.example.lib_framework.helper

enum class TriggerType(val type: Int) {
    TP(1),SL(2)
}
