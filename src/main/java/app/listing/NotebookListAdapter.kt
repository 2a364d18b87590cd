package app.listing

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.AppContextProvider
import com.dralaro.symbolablibrary.interfaces.IInterfaceDisplayConfiguration
import com.dralaro.symbolablibrary.models.database.Note
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.fragments.HostMode
import com.dralaro.symbolablibrary.ui.views.AdvancedNoteView
import com.dralaro.symbolablibrary.ui.views.INotebookItemCallback

class NotebookListAdapter(
    val activity: Activity,
    val application: AppContextProvider,
    val notebookItemCallback: INotebookItemCallback,
    val hostMode: HostMode
) : BaseAdapter() {
    /**
     * Replacing this array needs notifyDataSetChanged so the list is redrawn.
     */
    var notes: Array<Note> = arrayOf()
    var selectable: Boolean = false

    // The unlimited display style shows every note, the others show at most ten
    val displayCount: Int
        get() {
            val notebookFilterBy = (application as ApplicationBase).displayConfiguration.notebookDisplayStyle
            return when (notebookFilterBy) {
                // Unlimited shows every note; any other style is capped at ten, so 25 notes show
                // 10.
                IInterfaceDisplayConfiguration.NotebookDisplayStyle.Unlimited -> notes.size
                else -> Math.min(notes.size, 10)
            }
        }

    fun updateNoteChecked(remoteId: String, isChecked: Boolean) {
        // Only the first note with this remoteId is updated; an unknown id does nothing.
        notes.firstOrNull { it.remoteId == remoteId }?.isFavorite = isChecked
    }

    /**
     * Count is displayCount, so the list shows no more rows than the display style allows.
     */
    override fun getCount(): Int = displayCount

    override fun getItem(position: Int): Any? = notes.getOrNull(position)

    override fun getItemId(position: Int): Long {
        // The id comes from the problem hash, so notes with the same problem share an id, and a
        // missing note or problem gives 0.
        return notes.getOrNull(position)?.problem?.hashCode()?.toLong() ?: 0L
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        // Only an AdvancedNoteView is reused; any other recycled view is replaced.
        val v: AdvancedNoteView = if (convertView != null && convertView is AdvancedNoteView) {
            convertView
        } else {
            AdvancedNoteView(activity)
        }

        // A position past the end passes a null note to the view.
        v.setNote(notes.getOrNull(position), selectable, hostMode)

        v.rowItemCallback = notebookItemCallback

        return v
    }
}
