// Stand-in for XPopup's builder (com.lxj.xpopup, not served): collects the options the app sets
// and hands them to the popup it shows. Animation and keyboard options have no effect here.
package com.lxj.xpopup

import android.content.Context
import android.view.View
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.enums.PopupPosition

class XPopup {

    /** The options of one popup. */
    class PopupInfo {
        var atView: View? = null
        var offsetY = 0
        var hasShadowBg = true
        var isTouchThrough = false
        var isCenterHorizontal = false
        var popupPosition = PopupPosition.Left
    }

    class Builder(context: Context?) {
        private val info = PopupInfo()

        fun atView(view: View) = apply { info.atView = view }

        fun offsetY(offsetY: Int) = apply { info.offsetY = offsetY }

        fun hasShadowBg(hasShadowBg: Boolean) = apply { info.hasShadowBg = hasShadowBg }

        fun isTouchThrough(isTouchThrough: Boolean) = apply { info.isTouchThrough = isTouchThrough }

        fun isCenterHorizontal(isCenterHorizontal: Boolean) = apply { info.isCenterHorizontal = isCenterHorizontal }

        fun popupPosition(position: PopupPosition) = apply { info.popupPosition = position }

        fun popupAnimation(animation: PopupAnimation) = this

        /**
         * Radius, view mode and destroy-on-dismiss are dropped here; XPopup keeps each among the
         * popup's options.
         */
        fun borderRadius(radius: Float) = this

        fun moveUpToKeyboard(move: Boolean) = this

        fun isViewMode(viewMode: Boolean) = this

        fun isDestroyOnDismiss(destroy: Boolean) = this

        fun asCustom(popupView: BasePopupView): BasePopupView {
            popupView.popupInfo = info
            return popupView
        }
    }
}
