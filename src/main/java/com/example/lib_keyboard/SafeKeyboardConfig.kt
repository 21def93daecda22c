package com.example.lib_keyboard

/**
 * 键盘配置
 */
class SafeKeyboardConfig
