/*
 * Adapts an array of Note objects into AdvancedNoteView rows, reusing a recycled row when one is
 * given. setNotes swaps the array on the UI thread and triggers a rebind. On every bind, getView
 * reads the application's current display style to decide whether a row can be opened and whether
 * it keeps its floating border. Preview host mode skips that logic and never sets the row
 * callback.
 */
package com.dralaro.symbolablibrary.ui.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.dralaro.symbolablibrary.interfaces.IApplication
import com.dralaro.symbolablibrary.interfaces.IInterfaceDisplayConfiguration
import com.dralaro.symbolablibrary.models.database.Note
import com.dralaro.symbolablibrary.ui.fragments.HostMode
import com.dralaro.symbolablibrary.ui.views.AdvancedNoteView
import com.dralaro.symbolablibrary.ui.views.INotebookItemCallback

class AdvancedNotebookListAdapter(
    private val activity: Activity,
    private val application: IApplication,
    private val notebookItemCallback: INotebookItemCallback,
    private val hostMode: HostMode
) : BaseAdapter() {

    /**
     * Only ever replaced as a whole by setNotes. It starts empty, so the count is 0 before the
     * first load.
     */
    private var notes: Array<Note> = arrayOf()

    /**
     * Unlike getCount, this caps the count at the display limit for any style other than All: 25
     * notes give 10, and 4 notes give 4.
     */
    val limitedCount: Int
        get() {
            if (application.interfaceDisplayConfiguration.displayStyle != IInterfaceDisplayConfiguration.NotebookDisplayStyle.All) {
                return Math.min(notes.size, advancedModeNoteDisplayLimit)
            }
            return notes.size
        }

    var selectable: Boolean = false

    override fun getCount(): Int {
        return notes.size
    }

    override fun getItem(position: Int): Any? {
        return notes.getOrNull(position)
    }

    override fun getItemId(position: Int): Long {
        return notes.getOrNull(position)?.localId?.hashCode()?.toLong() ?: 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = if (convertView is AdvancedNoteView && convertView != null) {
            convertView
        } else {
            AdvancedNoteView(activity, application)
        }

        if (hostMode == HostMode.Preview)
        {
            view.setNote(getItem(position) as Note?, selectable = false, canOpen = true, removeFloatingBorder = false, hostMode = hostMode)
            return view
        }

        var canOpen = true
        var removeFloatingBorder = false
        // Only the Limited style restricts rows. With 12 notes, positions 10 and 11 cannot be
        // opened, and position 9, the last openable one, drops its floating border. With exactly
        // 10 notes, no row drops it.
        if (application.interfaceDisplayConfiguration.displayStyle == IInterfaceDisplayConfiguration.NotebookDisplayStyle.Limited) {
            canOpen = position < advancedModeNoteDisplayLimit
            removeFloatingBorder = position == advancedModeNoteDisplayLimit - 1 && notes.size > advancedModeNoteDisplayLimit
        }

        view.setNote(getItem(position) as Note?, selectable, canOpen, removeFloatingBorder, hostMode)
        view.setRowItemCallback(notebookItemCallback)

        return view
    }

    fun updateSynced(remoteId: String, synced: Boolean) {
        // Changes only the first note with a matching remoteId, in place. If no note matches,
        // nothing changes.
        notes.firstOrNull { it.remoteId == remoteId }?.let {
            it.synced = synced
        }
    }

    fun setNotes(notes: List<Note>) {
        // Copying before the post means later changes to the caller's list do not reach the
        // adapter.
        val copy = notes.toTypedArray()

        // The swap and notification are posted to the UI thread, so setNotes may be called from a
        // background thread.
        activity.runOnUiThread {
            this.notes = copy
            notifyDataSetChanged()
        }
    }

    companion object {
        // Number of notes shown in the limited display style.
        private const val advancedModeNoteDisplayLimit = 10
    }
}
