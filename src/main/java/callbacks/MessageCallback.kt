package callbacks

import android.app.Activity
import com.dralaro.symbolablibrary.ui.activities.EditNotebookFilterActivity

/**
 * A screen's follow-up to a change or a dialog: kind 5 refreshes the filter editor's apply
 * button after a toggle; 7 (email updated) and 8 (discard settings) close the screen.
 */
class MessageCallback(private val kind: Int, private val target: Any) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // Kind 5 needs the filter editor as target; every other kind needs an Activity, or the
            // cast throws.
            5 -> (target as EditNotebookFilterActivity).updateApplyButtonVisibility()
            else -> (target as Activity).finish()
        }
    }
}
