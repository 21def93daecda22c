/*
 * Pairs a LanguageType with a selection flag that starts false.
 */
package com.example.lib_main.module

import com.example.lib_framework.helper.LanguageType

data class LanguageSelBean(
    val languageType: LanguageType, var isSel: Boolean = false
)
