/*
 * Reports the result of a note-notes update as a long toast. An actionType of 0 reports failure
 * and leaves the editor open; any other value reports success and closes the activity.
 */
package app.login.ui

import android.widget.Toast
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.activities.EditNoteNotesActivity

class EditNoteNotesResultRunnable(private val activity: EditNoteNotesActivity,
                                  private val actionType: Int) : Runnable {

    override fun run() {
        when (actionType) {
            0 -> {
                Toast.makeText(activity, R.string.failed_note_notes_update, Toast.LENGTH_LONG).show()
            }
            else -> {
                Toast.makeText(activity, R.string.note_notes_updated, Toast.LENGTH_LONG).show()
                activity.finish()
            }
        }
    }
}
