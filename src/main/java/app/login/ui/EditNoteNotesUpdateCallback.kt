package app.login.ui

import com.dralaro.symbolablibrary.interfaces.IApplication
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.activities.EditNoteNotesActivity

/**
 * The answer to a note's notes update (UserAccountTask mode 2): reports it on the UI thread, and on
 * success refreshes the notebook so the list shows the new notes.
 */
class EditNoteNotesUpdateCallback(private val activity: EditNoteNotesActivity, private val app: IApplication) {
    /**
     * The notebook refresh is called on the calling thread, before the result is posted to the UI.
     */
    fun onSuccess() {
        (app as ApplicationBase).refreshNotebook()
        // The runnable gets 1 for success and 0 for failure.
        activity.runOnUiThread(EditNoteNotesResultRunnable(activity, 1))
    }

    fun onFailure() {
        activity.runOnUiThread(EditNoteNotesResultRunnable(activity, 0))
    }
}
