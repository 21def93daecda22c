/*
 * Gives each of the three close-price modes a fixed integer code, from 1 to 3.
 */
package com.example.lib_framework.helper

enum class ClosePxType(val type: Int) {
    PRICE(1),Difference(2),Point(3)
}
