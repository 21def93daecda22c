package com.example.lib_main.module

import com.example.lib_framework.module.ContractInfoBean

/**
 * One contract's order defaults while they are edited; saving copies them onto the contract.
 */
data class OrderDefaultRow(
    val contract: ContractInfoBean,
    var sup: String = contract.orderDefaultSup,
    var sp: String = contract.orderDefaultSp,
    var sl: String = contract.orderDefaultSl,
    var openSpSl: Boolean = contract.isOpenSpSlPoint,
    var num: String = contract.orderDefaultNum
)
