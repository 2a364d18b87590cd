package watchers

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.dralaro.symbolablibrary.ui.activities.EditNoteNotesActivity
import com.dralaro.symbolablibrary.ui.activities.EditNoteTagsActivity

/**
 * Text watcher of the note editors: kind 1 the notes screen, 2 the tags screen.
 */
class TextChangeWatcher(private val activity: Any, private val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        when (kind) {
            // Kind 1 needs an EditNoteNotesActivity; any kind other than 1 is treated as the tags
            // screen.
            1 -> with(activity as EditNoteNotesActivity) {
                // Save shows only for changed notes, clear only while there is text.
                saveNoteNotesButton.visibility = if (s.toString() != notes) View.VISIBLE else View.GONE
                clearButton.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            else -> with(activity as EditNoteTagsActivity) {
                // Runs on every edit, after the text has changed: the tag list is refreshed first,
                // then the apply button.
                updateAvailableTags()
                updateApplyButton()
            }
        }
    }
}
