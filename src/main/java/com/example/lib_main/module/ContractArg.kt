/*
 * Wraps a nullable ContractInfoBean and an index, which defaults to zero, as a BaseArg.
 */
package com.example.lib_main.module

import com.example.lib_framework.base.BaseArg
import com.example.lib_framework.module.ContractInfoBean

data class ContractArg(
    var bean: ContractInfoBean?,
    var index: Int = 0
) : BaseArg()
