/*
 * Codes the three strategy-order execution actions as 0, 1 and 2.
 */
package com.example.lib_framework.helper

/**
 * 策略单执行操作
 */
enum class ExecuteType(val type: Int){
    OPEN(0),
    CLOSE(1),
    CHANGE(2)
}
