package com.dralaro.symbolablibrary.ui.keypad2.components

import android.content.Context
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.content.res.AppCompatResources
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.keypad2.KeyDescriptor
import com.dralaro.symbolablibrary.ui.keypad2.IKeyPressListener
import com.dralaro.symbolablibrary.ui.keypad2.Theme

/**
 * A popup window for one secondary keypad panel. Once shown, pressedRow holds the popup's x and
 * pressedColumn the width of one key cell; both start at -1.
 */
class KeypadPopupPanel(context: Context, val keyboardSpecificPadding: Int) : PopupWindow(context, null, 0) {
    var descriptors = listOf<KeyDescriptor>()
    var pressedRow: Int = -1
    var pressedColumn: Int = -1

    companion object {
        fun create(context: Context, descriptors: List<KeyDescriptor>, theme: Theme, keyboardSpecificPadding: Int, keyPressListener: IKeyPressListener, addKeyPressesToHistory: Boolean): KeypadPopupPanel {
            val popup = KeypadPopupPanel(context, keyboardSpecificPadding)

            popup.width = ViewGroup.LayoutParams.WRAP_CONTENT
            popup.height = ViewGroup.LayoutParams.WRAP_CONTENT

            // The given listener is wrapped so that pressing a key in the panel can also close the
            // popup.
            val dismissingListener = DismissingKeyListener(keyPressListener, popup)
            for (descr in descriptors) {
                descr.theme = theme
            }

            // The list is copied here, so adding or removing items in the caller's list later
            // does not change the keys shown.
            popup.descriptors = descriptors.toList()

            // The same copied list goes to the detail view, so a key's index in the view matches
            // its index in descriptors.
            val detailView = KeypadPopupDetailView(popup.descriptors, context, addKeyPressesToHistory)
            detailView.keyPressListener = dismissingListener
            popup.contentView = detailView

            popup.setBackgroundDrawable(AppCompatResources.getDrawable(context, R.drawable.keypad2_secondary_popup_background))
            popup.elevation = context.resources.getDimension(R.dimen.keypad2_secondary_popup_elevation)
            return popup
        }
    }

    fun highlightKey(newPressedState: Int) {
        val keypadPanel = contentView as? KeypadPopupDetailView ?: return
        val binding = keypadPanel.findBinding(newPressedState, pressedRow, pressedColumn)
        for (iBinding in keypadPanel.bindings) {
            val atomView = iBinding.atom.getConcreteView()
            // Only the matched binding shows as pressed, so the previous highlight is cleared. If
            // nothing matches, no key is highlighted.
            atomView.isPressed = iBinding == binding
        }
    }
}
