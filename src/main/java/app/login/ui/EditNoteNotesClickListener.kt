package app.login.ui

import android.view.View
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.activities.EditNoteNotesActivity
import interfaces.IApplication
import network.NoteUpdateTask

class EditNoteNotesClickListener(private val activity: EditNoteNotesActivity,
                                 private val actionType: Int) : View.OnClickListener {

    /**
     * actionType selects the behaviour: 0 closes, 1 saves, any other value clears the input.
     */
    override fun onClick(view: View) {
        when (actionType) {
            0 -> {
                activity.closeKeyboard()
                activity.finish()
            }
            1 -> {
                // A null editor text ends the click without saving.
                val currentText = activity.inputText.text?.toString() ?: return
                // Unchanged notes are never sent to the network.
                if (currentText != activity.originalNotes) {
                    val app = activity.application as? IApplication
                    if (app != null) {
                        val client = app.networkClient as NetworkClient
                        // The save runs on the network executor, so the callback must not assume
                        // it is on the UI thread.
                        NoteUpdateTask(client, activity.noteProblem, activity.noteQuestion, currentText, EditNoteNotesUpdateCallback(activity, app), 2).executeOnExecutor(client.executors.networkExecutor)
                    }
                }
            }
            else -> {
                activity.inputText.setText("")
            }
        }
    }
}
