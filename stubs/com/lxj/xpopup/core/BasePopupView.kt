// Stand-in for XPopup's popup views (com.lxj.xpopup, not served). A shown popup is a real view: a
// layer over the activity's content holding the popup's layout, placed as its kind places it; a
// tap outside the layout dismisses it, and where touches pass through it also goes on to the screen beneath.
package com.lxj.xpopup.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition

open class BasePopupView(context: Context) : FrameLayout(context) {

    var popupInfo = XPopup.PopupInfo()

    private var content: View? = null

    private var showing = false

    protected open fun getImplLayoutId(): Int = 0

    protected open fun onCreate() {}

    protected open fun onShow() {}

    protected open fun onDismiss() {}

    /** Where the popup's layout sits inside the layer. */
    protected open fun place(params: LayoutParams, root: ViewGroup) {
        params.gravity = Gravity.CENTER
    }

    open fun show(): BasePopupView {
        var host = context
        while (host !is Activity) host = (host as ContextWrapper).baseContext
        val root = host.findViewById<ViewGroup>(android.R.id.content)
        if (content == null) {
            content = LayoutInflater.from(context).inflate(getImplLayoutId(), this, false).also { addView(it) }
            content!!.isClickable = true
            onCreate()
        }
        val params = content!!.layoutParams as LayoutParams
        place(params, root)
        content!!.layoutParams = params
        setBackgroundColor(if (popupInfo.hasShadowBg) 0x80000000.toInt() else 0)
        if (popupInfo.isTouchThrough) setOnClickListener(null) else setOnClickListener { dismiss() }
        isClickable = !popupInfo.isTouchThrough
        if (parent == null) root.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        showing = true
        // Runs at once here; XPopup calls onShow only when the show animation has ended.
        onShow()
        return this
    }

    /** Reached only by a touch outside the layout: a touch-through popup closes and lets it go on beneath. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (popupInfo.isTouchThrough && event.actionMasked == MotionEvent.ACTION_DOWN) dismiss()
        return super.onTouchEvent(event)
    }

    /**
     * Removed at once with onDismiss right after; XPopup first plays the dismiss animation.
     */
    open fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
        if (showing) {
            showing = false
            onDismiss()
        }
    }
}

/** Placed under its anchor view, moved down by offsetY, and moved left where it would run past the window's right edge. */
open class AttachPopupView(context: Context) : BasePopupView(context) {
    override fun place(params: LayoutParams, root: ViewGroup) {
        val anchor = popupInfo.atView ?: return super.place(params, root)
        val at = IntArray(2).also { anchor.getLocationInWindow(it) }
        val origin = IntArray(2).also { root.getLocationInWindow(it) }
        // Always below the anchor here; XPopup opens above when below lacks room.
        params.topMargin = at[1] - origin[1] + anchor.height + popupInfo.offsetY
        if (popupInfo.isCenterHorizontal) {
            params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        } else {
            params.gravity = Gravity.TOP or Gravity.START
            val content = getChildAt(0)
            content.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(root.width, MeasureSpec.AT_MOST), 0, params.width), MeasureSpec.UNSPECIFIED)
            params.leftMargin = minOf(at[0] - origin[0], root.width - content.measuredWidth).coerceAtLeast(0)
        }
    }
}

open class BubbleAttachPopupView(context: Context) : AttachPopupView(context)

open class CenterPopupView(context: Context) : BasePopupView(context)

/** Placed at the bottom, full width. */
open class BottomPopupView(context: Context) : BasePopupView(context) {
    override fun place(params: LayoutParams, root: ViewGroup) {
        params.gravity = Gravity.BOTTOM
        params.width = LayoutParams.MATCH_PARENT
    }
}

/** Placed on the left or right edge, full height. */
open class DrawerPopupView(context: Context) : BasePopupView(context) {
    override fun place(params: LayoutParams, root: ViewGroup) {
        params.gravity = if (popupInfo.popupPosition == PopupPosition.Right) Gravity.END else Gravity.START
        params.height = LayoutParams.MATCH_PARENT
    }
}
