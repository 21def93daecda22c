// Stand-in for XPopup's PopupAnimation (com.lxj.xpopup, not served): the stand-in shows popups
// without animation.
package com.lxj.xpopup.enums

enum class PopupAnimation {
    ScrollAlphaFromTop
}
