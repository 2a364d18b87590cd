/*
 * Shows the outcome of a note-tags update as a long toast, using whatever
 * ActivityUtils.findActivity returns for the editor as its context. An actionType of 0 shows the
 * failure string and any other value shows the success string.
 */
package app.login.ui

import android.widget.Toast
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.activities.EditNoteTagsActivity
import app.install.ActivityUtils

class EditNoteTagsToastRunnable(private val activity: EditNoteTagsActivity,
                                private val actionType: Int)  : Runnable {

    override fun run() {
        with(activity) {
            when (actionType) {
                0 -> {
                    // When findActivity returns null, no toast is shown. The lookup runs a second
                    // time to get the context for the toast itself.
                    if (ActivityUtils.findActivity(activity) != null) {
                        Toast.makeText(ActivityUtils.findActivity(activity), getString(R.string.failed_note_tags_update), Toast.LENGTH_LONG).show()
                    }
                }
                else -> {
                    if (ActivityUtils.findActivity(activity) != null) {
                        Toast.makeText(ActivityUtils.findActivity(activity), getString(R.string.note_tags_updated), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }
}
