/*
 * Codes the constant and variable rate kinds as 1 and 2.
 */
package com.example.lib_framework.helper

enum class RateType(val type: Int) {
    CONSTANT(1),VARIABLE(2)
}
