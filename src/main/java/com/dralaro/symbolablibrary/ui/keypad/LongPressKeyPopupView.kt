/*
 * Creates a wrap-content popup window whose content is a strip of keys. The caller's listener is
 * wrapped in a KeyPressForwarder, so choosing a key both notifies the caller and dismisses this
 * popup; the factory does not show the window, so the caller must.
 */
package com.dralaro.symbolablibrary.ui.keypad

import android.content.Context
import android.util.AttributeSet
import android.widget.PopupWindow
import android.widget.RelativeLayout
import app.keypad.KeyboardKey

class LongPressKeyPopupView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = 0)
    : PopupWindow(context, attributeSet, style){
    companion object{
        fun createKeyPopup(context: Context, keys: List<KeyboardKey>, listener: LongKeyPressDetailViewListener): LongPressKeyPopupView {
            val popupView = LongPressKeyPopupView(context)
            popupView.width = RelativeLayout.LayoutParams.WRAP_CONTENT
            popupView.height = RelativeLayout.LayoutParams.WRAP_CONTENT
            val proxyKeyPressListener = KeyPressForwarder(listener, popupView)
            val overlayContentView = LongPressKeyDetailView(context)
            overlayContentView.setKeys(keys, proxyKeyPressListener)
            popupView.contentView = overlayContentView
            return popupView
        }
    }
}
