/*
 * Lets the keyboard's Done, Send or Enter key submit the tag input by calling
 * addTagOrApply(false). Its return value tells the framework whether the action was consumed.
 */
package app.login.ui

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.dralaro.symbolablibrary.ui.activities.EditNoteTagsActivity

class EditNoteTagsEditorActionListener(private val activity: EditNoteTagsActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // A null event also counts as a submit. Because && binds tighter than ||, Enter only
        // counts on ACTION_DOWN, so the key-up does not submit a second time.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND || event == null || event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
            return activity.addTagOrApply(false)
        }
        return false
    }
}
