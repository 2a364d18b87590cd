package notes

import android.view.View
import android.widget.CheckBox
import com.dralaro.symbolablibrary.networking.INetworkClient.NoteSavedFrom
import com.dralaro.symbolablibrary.ui.views.AdvancedNoteView

/**
 * The icons of a notebook row: 0 favourite, 1 row check, 2 go action, 3 notes, 4 tags. Each
 * passes the row's note to its rowItemCallback.
 */
class NoteClickListener(private val view: AdvancedNoteView, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Clicks on a row with no callback are ignored.
        val callback = view.rowItemCallback ?: return
        val note = view.note
        // Kinds 0 and 1 must be attached to CheckBoxes, and they read the state after the toggle;
        // any kind outside 0 to 3 edits tags.
        when (kind) {
            0 -> callback.setNoteFavorite(note, (v as CheckBox).isChecked)
            1 -> callback.setNoteChecked(note, (v as CheckBox).isChecked)
            // The go action opens the note in the app it was saved from.
            2 -> when (note?.savedFrom) {
                // A null note, or a null savedFrom, falls through to onSolveNote.
                NoteSavedFrom.GraphingCalculator.label -> callback.onOpenGraph(note)
                NoteSavedFrom.Practice.label -> callback.onOpenPractice(note)
                else -> callback.onSolveNote(note)
            }
            3 -> callback.onEditNotes(note)
            else -> callback.onEditTags(note)
        }
    }
}
