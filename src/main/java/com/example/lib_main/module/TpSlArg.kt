/*
 * Carries a non-null ContractInfoBean and an Int side as a BaseArg.
 */
package com.example.lib_main.module

import com.example.lib_framework.base.BaseArg
import com.example.lib_framework.module.ContractInfoBean

data class TpSlArg(
    var bean: ContractInfoBean, var side: Int
) : BaseArg()
