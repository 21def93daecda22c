/*
 * Assigns the four expiry kinds FOK, IOC, GTC and DAY the codes 1 to 4.
 */
package com.example.lib_framework.helper

enum class ExpireType(val type: Int) {
    FOK(1),IOC(2),GTC(3),DAY(4)
}
