/*
 * Keeps one active field in editText, set only by show, and the key handlers act on it. A global
 * focus listener on rootView's view tree moves that target between registered fields and hides the
 * keyboard when focus goes anywhere else. All keys are TextViews made by createKey and collected
 * in keys, so updateUIByMode can recolour them for the theme. Construction order matters: keys
 * must exist before the key properties are built, and init ends by attaching the view and focus
 * listener that release later removes.
 */
package com.example.lib_keyboard

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.ext.dp2px
import com.example.lib_main.R

/**
 * 交易键盘: 加在 rootView 底部, 注册的输入框获得焦点或被点击时弹出.
 * 数字键、小数点和删除键直接改写当前输入框; 报价类型键和加减键只把 KeyType 交给监听者,
 * 由调用方按 tickSize 或手数自行计算.
 * 显示哪些键由输入框 tag (R.id.edit_keyboard_type) 上的 KeyboardType 决定.
 */
class SafeKeyboard(
    private val context: Context,
    activity: Activity?,
    private val rootView: View,
    private var scrollLayout: View,
    config: SafeKeyboardConfig
) {

    /** 当前输入框 */
    var editText: EditText? = null

    /** 最小变动价位 */
    @set:JvmName("tickSizeValue")
    var tickSize = "1"

    /**
     * Registered fields; only these keep the keyboard open on focus, and putEditText keeps the
     * list free of duplicates.
     */
    private val editTexts = mutableListOf<EditText>()

    /**
     * Single listener: a later setOnKeyClickListener call replaces it, and while it is null report
     * does nothing.
     */
    private var listener: ((keyType: Int, editText: EditText) -> Unit)? = null

    /**
     * Once set it stays true, so later show calls keep the price-type rows hidden even for price
     * fields.
     */
    private var changePriceGone = false

    /**
     * Root of the whole keyboard; it starts GONE and show and hide toggle it.
     */
    private val keyboardView = LinearLayout(context)
    private val tvTip = TextView(context)
    private val tvHide = TextView(context)
    private val priceTypeLayout = LinearLayout(context)
    /**
     * createKey adds to this list, so it must be initialised before the key properties below,
     * which call createKey during construction; declared later, it would still be null then.
     */
    private val keys = mutableListOf<TextView>()
    /**
     * Kept as a field, unlike the digit keys, because show toggles its visibility for each
     * KeyboardType.
     */
    private val keyDot = createKey(".") { input(".") }
    /**
     * These four keys only report, leaving price and lot arithmetic to the listener; show hides
     * them according to KeyboardType.
     */
    private val keyPricePlus = createKey(context.getString(R.string.keyboard_price_plus)) { report(KeyType.PricePlus) }
    private val keyPriceMinus = createKey(context.getString(R.string.keyboard_price_minus)) { report(KeyType.PriceMinus) }
    private val keyNumPlus = createKey(context.getString(R.string.keyboard_num_plus)) { report(KeyType.NumPlus) }
    private val keyNumMinus = createKey(context.getString(R.string.keyboard_num_minus)) { report(KeyType.NumMinus) }

    /**
     * Any focus change in the tree, including to null or to an unregistered view, hides the
     * keyboard; moving to a registered field re-targets it.
     */
    private val focusChangeListener = ViewTreeObserver.OnGlobalFocusChangeListener { _, newFocus ->
        if (newFocus is EditText && editTexts.contains(newFocus)) {
            show(newFocus)
        } else {
            hide()
        }
    }

    init {
        keyboardView.id = View.generateViewId()
        keyboardView.orientation = LinearLayout.VERTICAL
        keyboardView.setPadding(2.dp2px, 0, 2.dp2px, 2.dp2px)
        // Clickable, so taps in the gaps between keys are consumed by the keyboard and do not
        // reach views behind it.
        keyboardView.isClickable = true
        keyboardView.visibility = View.GONE

        // 提示 + 完成
        val bar = LinearLayout(context)
        bar.orientation = LinearLayout.HORIZONTAL
        bar.gravity = Gravity.CENTER_VERTICAL
        tvTip.textSize = 12f
        tvTip.setPadding(12.dp2px, 0, 0, 0)
        tvTip.gravity = Gravity.CENTER_VERTICAL
        // Zero width with weight 1 lets the tip take all the space left of the hide button.
        bar.addView(tvTip, LinearLayout.LayoutParams(0, 36.dp2px, 1f))
        tvHide.text = context.getString(R.string.keyboard_hide)
        tvHide.textSize = 15f
        tvHide.gravity = Gravity.CENTER
        tvHide.setPadding(16.dp2px, 0, 16.dp2px, 0)
        // Hiding does not clear focus, so no focus change follows; tapping the field again reopens
        // the keyboard through its click listener.
        tvHide.setOnClickListener { hide() }
        bar.addView(tvHide, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 36.dp2px))
        keyboardView.addView(bar)

        // 报价类型
        priceTypeLayout.orientation = LinearLayout.VERTICAL
        // Seven price-type keys in rows of four and three; each reports its KeyType and never
        // edits text.
        priceTypeLayout.addView(
            row(
                createKey(context.getString(R.string.s_opponent)) { report(KeyType.Opponent) },
                createKey(context.getString(R.string.s_buy_one)) { report(KeyType.BuyOne) },
                createKey(context.getString(R.string.s_sell_one)) { report(KeyType.SellOne) },
                createKey(context.getString(R.string.s_sur_price)) { report(KeyType.SurPrice) }
            )
        )
        priceTypeLayout.addView(
            row(
                createKey(context.getString(R.string.s_market_price)) { report(KeyType.MarketPrice) },
                createKey(context.getString(R.string.s_newest)) { report(KeyType.Newest) },
                createKey(context.getString(R.string.s_speediness)) { report(KeyType.Speediness) }
            )
        )
        keyboardView.addView(priceTypeLayout)

        // 数字 + 加减
        val digits = LinearLayout(context)
        digits.orientation = LinearLayout.VERTICAL
        digits.addView(row(digitKey("1"), digitKey("2"), digitKey("3")))
        digits.addView(row(digitKey("4"), digitKey("5"), digitKey("6")))
        digits.addView(row(digitKey("7"), digitKey("8"), digitKey("9")))
        digits.addView(row(keyDot, digitKey("0"), createKey(context.getString(R.string.keyboard_delete)) { delete() }))
        val side = LinearLayout(context)
        side.orientation = LinearLayout.VERTICAL
        // Each side key gets zero height with weight 1, so the visible ones share the column
        // height equally and GONE ones give up their share.
        for (key in listOf(keyPricePlus, keyPriceMinus, keyNumPlus, keyNumMinus)) {
            side.addView(key, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f).also {
                it.setMargins(2.dp2px, 2.dp2px, 2.dp2px, 2.dp2px)
            })
        }
        val body = LinearLayout(context)
        body.orientation = LinearLayout.HORIZONTAL
        // Digits take three quarters of the width and the side column one quarter, stretched to
        // the digit grid's height.
        body.addView(digits, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3f))
        body.addView(side, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        keyboardView.addView(body)

        // In a ConstraintLayout, zero width with start and end pinned to the parent makes the
        // keyboard span it, and bottomToBottom keeps it at the bottom.
        if (rootView is ConstraintLayout) {
            val params = ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            rootView.addView(keyboardView, params)
        } else if (rootView is ViewGroup) {
            rootView.addView(keyboardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // Must be undone by release; until then the view tree holds this keyboard through the
        // listener.
        rootView.viewTreeObserver.addOnGlobalFocusChangeListener(focusChangeListener)
        // Applies theme colours once every key exists; call it again after a theme switch.
        updateUIByMode()
    }

    /**
     * The property setter is renamed tickSizeValue on the JVM so it does not clash with this
     * explicit setTickSize. The key handlers here never read the value.
     */
    fun setTickSize(tickSize: String) {
        this.tickSize = tickSize
    }

    /**
     * 注册输入框: 获得焦点或点击时弹出本键盘, 不弹系统键盘
     */
    fun putEditText(et: EditText) {
        // A repeated registration adds no duplicate, but the click listener below is set again and
        // replaces any earlier one on the field.
        if (!editTexts.contains(et)) {
            editTexts.add(et)
        }
        // Stops the system keyboard from opening on focus, so only this keyboard appears.
        et.showSoftInputOnFocus = false
        // Covers taps on a field that already has focus, where no focus change fires.
        et.setOnClickListener { show(et) }
    }

    /**
     * Behaves exactly like putEditText.
     */
    fun putVibrateEdit(et: EditText) {
        putEditText(et)
    }

    fun setOnKeyClickListener(listener: (keyType: Int, editText: EditText) -> Unit) {
        this.listener = listener
    }

    /**
     * 1 手数, 2 价格点数
     */
    fun setTipType(type: Int) {
        // Any other type clears the tip text.
        tvTip.text = when (type) {
            1 -> context.getString(R.string.keyboard_tip_lot)
            2 -> context.getString(R.string.keyboard_tip_point)
            else -> ""
        }
    }

    /**
     * 隐藏报价类型键
     */
    fun setChangePriceGone() {
        // Nothing resets this flag, and show checks it on every call.
        changePriceGone = true
        priceTypeLayout.visibility = View.GONE
    }

    /**
     * Only stores the view; no method here reads scrollLayout.
     */
    fun updateScrollLayout(view: View) {
        scrollLayout = view
    }

    fun updateUIByMode() {
        // Only the exact value whiteUIMode selects light colours; any other value gets the dark
        // ones.
        val white = SpUtils.getString("uiModel", "nightUIMode") == "whiteUIMode"
        keyboardView.setBackgroundColor(color(if (white) R.color.color_e4e7 else R.color.color_1317))
        tvTip.setTextColor(color(if (white) R.color.color_999 else R.color.color_898f))
        // The hide label uses one colour in both themes.
        tvHide.setTextColor(color(R.color.color_418))
        // Recolours every key, hidden ones included, so a later show needs no recolouring.
        for (key in keys) {
            key.setBackgroundColor(color(if (white) R.color.white else R.color.color_1f1f))
            key.setTextColor(color(if (white) R.color.color_1a1a else R.color.white))
        }
    }

    fun release() {
        // Call once when the host is done. Afterwards the view is detached, and key presses find
        // no field.
        rootView.viewTreeObserver.removeOnGlobalFocusChangeListener(focusChangeListener)
        (keyboardView.parent as? ViewGroup)?.removeView(keyboardView)
        // Only the click listeners are cleared; showSoftInputOnFocus stays false on these fields.
        for (et in editTexts) {
            et.setOnClickListener(null)
        }
        editTexts.clear()
        editText = null
        listener = null
    }

    private fun show(et: EditText) {
        editText = et
        // Read on every show, so a field's tag may change between shows. A missing or
        // non-KeyboardType tag gives null, which shows both price and lot keys, as NUM_PRICE does.
        val type = et.getTag(R.id.edit_keyboard_type) as? KeyboardType
        // NUM hides the price keys and shows the lot keys, PRICE does the reverse, and NUM_PRICE
        // shows both.
        val showPrice = type != KeyboardType.NUM
        val showNum = type != KeyboardType.PRICE
        // 手数为整数, 只有价格输入框有小数点
        keyDot.visibility = if (showPrice) View.VISIBLE else View.INVISIBLE
        // The price-type rows also require that setChangePriceGone was never called.
        priceTypeLayout.visibility = if (showPrice && !changePriceGone) View.VISIBLE else View.GONE
        keyPricePlus.visibility = if (showPrice) View.VISIBLE else View.GONE
        keyPriceMinus.visibility = if (showPrice) View.VISIBLE else View.GONE
        keyNumPlus.visibility = if (showNum) View.VISIBLE else View.GONE
        keyNumMinus.visibility = if (showNum) View.VISIBLE else View.GONE
        keyboardView.visibility = View.VISIBLE
    }

    private fun hide() {
        keyboardView.visibility = View.GONE
    }

    private fun input(text: String) {
        // Keys do nothing until show has chosen a field.
        val et = editText ?: return
        val editable = et.text
        // Allows at most one decimal point; a second one is ignored even when the selection covers
        // the existing one.
        if (text == "." && editable.contains(".")) {
            return
        }
        // A negative selection start means there is no cursor, so text is appended at the end. A
        // reversed selection is normalised: a selection from 5 to 2 replaces characters 2 to 5.
        val start = if (et.selectionStart < 0) editable.length else minOf(et.selectionStart, et.selectionEnd)
        val end = if (et.selectionStart < 0) editable.length else maxOf(et.selectionStart, et.selectionEnd)
        editable.replace(start, end, text)
        // Puts the cursor right after the inserted text: inserting "3" at 1 in "12" gives "132"
        // with the cursor at 2.
        et.setSelection(start + text.length)
    }

    private fun delete() {
        val et = editText ?: return
        val editable = et.text
        val start = if (et.selectionStart < 0) editable.length else minOf(et.selectionStart, et.selectionEnd)
        val end = if (et.selectionStart < 0) editable.length else maxOf(et.selectionStart, et.selectionEnd)
        // A selection is removed whole. Otherwise the character before the cursor goes: "12.5"
        // with the cursor at 4 becomes "12.". At position 0 nothing happens.
        if (start != end) {
            editable.delete(start, end)
        } else if (start > 0) {
            editable.delete(start - 1, start)
        }
    }

    private fun report(keyType: KeyType) {
        // With no active field nothing is reported; the listener receives keyType.type, not the
        // enum itself.
        val et = editText ?: return
        listener?.invoke(keyType.type, et)
    }

    private fun digitKey(digit: String): TextView = createKey(digit) { input(digit) }

    /**
     * Adds every key to keys so updateUIByMode recolours it; the caller decides where the view
     * goes.
     */
    private fun createKey(text: String, onClick: () -> Unit): TextView {
        val key = TextView(context)
        key.text = text
        key.textSize = 16f
        key.gravity = Gravity.CENTER
        key.setOnClickListener { onClick() }
        keys.add(key)
        return key
    }

    /**
     * Gives each item equal width, a 44dp height and 2dp margins.
     */
    private fun row(vararg items: TextView): LinearLayout {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        for (item in items) {
            row.addView(item, LinearLayout.LayoutParams(0, 44.dp2px, 1f).also {
                it.setMargins(2.dp2px, 2.dp2px, 2.dp2px, 2.dp2px)
            })
        }
        return row
    }

    /**
     * Resolves colours with the constructor's context.
     */
    private fun color(id: Int): Int = ContextCompat.getColor(context, id)
}
