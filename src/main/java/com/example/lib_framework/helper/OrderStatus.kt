/*
 * Maps each order status to a one-character string code: the digits 0 to 9, then the letters A to
 * E.
 */
package com.example.lib_framework.helper

enum class OrderStatus(val type: String) {
    SUBMIT("0"),ACCEPT("1"),TRIGGERING("2"),EXCTRIGGERING("3"),QUEUED("4"),PARTFINISHED("5"),FINISHED("6"),
    CANCELING("7"),MODIFYING("8"),CANCELED("9"),LEFTDELETED("A"),FAIL("B"),DELETED("C"),SUPPENDED("D"),
    DELETEDFOREXPIRE("E")
}
