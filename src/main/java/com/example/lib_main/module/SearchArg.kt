/*
 * Carries a single aRouter string as a BaseArg.
 */
package com.example.lib_main.module

import com.example.lib_framework.base.BaseArg

data class SearchArg(
    var aRouter: String
) : BaseArg()
