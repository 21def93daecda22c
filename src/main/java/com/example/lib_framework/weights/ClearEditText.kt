/*
 * Edit text that shows a clear icon as its right compound drawable while it has focus and holds
 * text, and empties the text when a touch is released over that icon. The init block takes the
 * icon from the right drawable set in the layout, or from a fallback mipmap, sizes it to its
 * intrinsic bounds, hides it and registers the view as its own focus and text listener. From then
 * on onFocusChange and onTextChanged decide visibility through setClearIconVisible. A one-second
 * horizontal shake can also be attached.
 */
package com.example.lib_framework.weights

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.example.lib_framework.R

/**
 * description : 带清空按钮
 */
class ClearEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyle), View.OnFocusChangeListener, TextWatcher {
    /**
     * 清空按钮的图片
     */
    private var clearDrawable: Drawable? = compoundDrawables[2]

    /**
     * 焦点
     */
    private var hasFocus = false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 抬起位置落在右侧清空按钮区域内时清空文本
        if (event.action == MotionEvent.ACTION_UP) {
            if (compoundDrawables[2] != null) {
                // The hit strip runs from the inner edge of the drawable area to the right
                // padding; e.g. width 300, totalPaddingRight 60, paddingRight 10 gives 240 < x <
                // 290.
                val touchable =
                    event.x > width - totalPaddingRight && event.x < width - paddingRight
                if (touchable) {
                    // Clearing fires onTextChanged, which hides the icon again while focused
                    // because the text is now empty.
                    this.setText("")
                }
            }
        }
        // The event is always passed on, so normal cursor and focus handling still happen on the
        // same touch.
        return super.onTouchEvent(event)
    }

    /**
     * 设置清空按钮的显示与隐藏
     *
     * @param visible true 显示 false 隐藏
     */
    fun setClearIconVisible(visible: Boolean) {
        // The other three sides are re-read from the current drawables so only the right one
        // changes.
        val right = if (visible) clearDrawable else null
        setCompoundDrawables(
            compoundDrawables[0], compoundDrawables[1], right,
            compoundDrawables[3]
        )
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        this.hasFocus = hasFocus
        if (hasFocus) {
            // Gaining focus shows the icon only when there is already text; losing focus always
            // hides it.
            setClearIconVisible(text!!.isNotEmpty())
        } else {
            setClearIconVisible(false)
        }
    }

    override fun onTextChanged(
        text: CharSequence, start: Int, before: Int, after: Int
    ) {
        if (hasFocus) {
            // While focused, every text change reloads the icon from the mipmap, replacing any
            // drawable supplied by the layout.
            clearDrawable = ContextCompat.getDrawable(context, R.mipmap.ic_delete_gray)
            // setCompoundDrawables draws by the drawable's own bounds, so bounds must be set or
            // the icon has zero size.
            clearDrawable?.setBounds(0, 0, clearDrawable!!.intrinsicWidth, clearDrawable!!.intrinsicHeight)
            setClearIconVisible(text.isNotEmpty())
        }
    }

    fun setShakeAnimation() {
        // With 5 cycles over the 1000 ms duration, the view swings back and forth five times.
        this.animation = shakeAnimation(5)
    }

    /**
     * 晃动动画
     *
     * @param counts 1秒钟晃动多少下
     * @return Animation
     */
    private fun shakeAnimation(counts: Int): Animation {
        // The 10 px end value is scaled by the cycle interpolator's sine, so the view moves
        // between -10 and +10 px on x.
        val translateAnimation: Animation = TranslateAnimation(0f, 10f, 0f, 0f)
        translateAnimation.interpolator = CycleInterpolator(counts.toFloat())
        translateAnimation.duration = 1000
        return translateAnimation
    }

    init {
        // clearDrawable's initializer above has already run here, because property initializers
        // and init blocks run in declaration order.
        if (clearDrawable == null) {
            clearDrawable = ContextCompat.getDrawable(context, R.mipmap.ic_delete_gray)
        }
        clearDrawable?.setBounds(0, 0, clearDrawable!!.intrinsicWidth, clearDrawable!!.intrinsicHeight)
        setClearIconVisible(false)
        onFocusChangeListener = this
        addTextChangedListener(this)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable) {}
}
