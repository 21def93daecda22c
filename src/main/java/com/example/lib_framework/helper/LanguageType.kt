/*
 * Gives the four languages fixed integer codes, numbered 1 through 4.
 */
package com.example.lib_framework.helper

enum class LanguageType(val type: Int){
    CHINESE(1),
    CHINESE_TRADITIONAL(2),
    ENGLISH(3),
    SPAIN(4)
}
