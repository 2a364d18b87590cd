/*
 * Routes clicks on the tag editor's buttons by actionType. A value of 0 clears the tag input, 1
 * cancels with RESULT_CANCELED and closes the screen, and any other value calls addTagOrApply with
 * true.
 */
package app.login.ui

import android.app.Activity
import android.view.View
import com.dralaro.symbolablibrary.ui.activities.EditNoteTagsActivity

class EditNoteTagsClickListener(private val activity: EditNoteTagsActivity,
                                private val actionType: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        with(activity) {
            when (actionType) {
                0 -> { tagInput.setText("") }
                1 -> { setResult(Activity.RESULT_CANCELED); finish() }
                else -> { addTagOrApply(true) }
            }
        }
    }
}
