package com.example.lib_main.ui.fragment

/**
 * 可开手数: 与 OrderCountBean 同一个东西
 */
typealias OrderNums = OrderCountBean
