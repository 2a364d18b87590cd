/*
 * Handles clicks on the note-notes editor, choosing its behaviour by the actionType given at
 * construction. A value of 0 closes the keyboard and the screen, 1 sends the edited text to the
 * server through UserAccountTask, and any other value clears the input. The server's answer
 * arrives in EditNoteNotesUpdateCallback, not here.
 */
package app.login.ui

import android.view.View
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.activities.EditNoteNotesActivity
import com.dralaro.symbolablibrary.interfaces.IApplication
import app.network.tasks.UserAccountTask

class EditNoteNotesClickListener(private val activity: EditNoteNotesActivity,
                                 private val actionType: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (actionType) {
            0 -> {
                activity.closeKeyboard()
                activity.finish()
            }
            1 -> {
                // A null text ends the click without doing anything.
                val currentText = activity.inputText.text?.toString() ?: return
                // Text equal to the stored notes sends no request, so saving unchanged notes does
                // nothing.
                if (currentText != activity.notes) {
                    val app = activity.application as? IApplication
                    if (app != null) {
                        val client = app.networkClient as NetworkClient
                        UserAccountTask(client, activity.problem, activity.dralaroQuestion, currentText, EditNoteNotesUpdateCallback(activity, app), 2).executeOnExecutor(client.importantExecutor.executor)
                    }
                }
            }
            else -> {
                activity.inputText.setText("")
            }
        }
    }
}
