package com.example.lib_keyboard

/**
 * 键盘布局类型, 作为 EditText 的 tag (R.id.edit_keyboard_type) 存放
 */
enum class KeyboardType {
    /**
     * NUM hides the dot and all price keys. PRICE hides the lot plus/minus keys. NUM_PRICE, or no
     * tag at all, shows every key.
     */
    NUM,
    PRICE,
    NUM_PRICE
}
