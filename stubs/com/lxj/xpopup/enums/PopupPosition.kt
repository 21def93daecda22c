// Stand-in for XPopup's PopupPosition (com.lxj.xpopup, not served): the side a drawer opens on.
package com.lxj.xpopup.enums

enum class PopupPosition {
    Left, Right
}
