/*
 * Handles the notebook screen's clicks by the integer action code fixed at construction, working
 * on the fragment's list, adapter and note filter. Codes 1 (share), 2 (edit tags) and 9 (delete)
 * act on the selection: each stops with a message when no row is checked, then reads the checked
 * notes. The other codes reset the filter, open login, switch pages, finish the activity, toggle
 * edit mode, select or clear all, or open the filter editor. Any code above 10 opens the filter
 * editor too.
 */
package app.notebook

import android.view.View
import app.AppContextProvider
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.models.database.Note
import com.dralaro.symbolablibrary.models.database.NoteRepository
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.activities.EditNoteTagsActivity
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import com.dralaro.symbolablibrary.ui.fragments.AdvancedNotebookFragment
import com.dralaro.symbolablibrary.utils.ShareUtils
import app.install.ActivityUtils
import com.dralaro.graphingcalculator.activities.MainActivity

class NotebookClickListener(val fragment: AdvancedNotebookFragment, val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        with(fragment) {
        when (action) {
            0 -> {
                // Code 0 replaces the current filter with a fresh one from the repository instead
                // of merging, then reloads under it.
                noteSelectionFilter = ((application as ApplicationBase).noteRepository as NoteRepository).createSelectionFilter()
                refreshNotes()
            }
            1 -> {
                if (listView.checkedItemCount == 0) {
                    ActivityUtils.findActivity(fragment)?.let {
                        ActivityUtils.showMessage(it, getString(R.string.no_notes_selected))
                    }
                    return
                }
                val selectedNotes = checkedNotes

                // Only shares of two or more notes are logged, with the note count as the value.
                if (selectedNotes.count() > 1) {
                    (ActivityUtils.findActivity(fragment)?.application as? AppContextProvider)?.let {
                        (it as ApplicationBase).networkClient.logActivity(
                            LogActivityTypes.Notebook, "MultiShare", selectedNotes.count().toString())
                    }
                }

                // mapNotNull drops null displays and sources, but url keeps one entry per note.
                // Three notes, one with no savedFrom, give 3 URLs and 2 sources.
                val nValues = selectedNotes.mapNotNull { it.display }
                val nURLs = selectedNotes.map { it.url }
                val nSaveFroms =
                    selectedNotes.mapNotNull { it.savedFrom }

                ShareUtils.shareNotes(ActivityUtils.findActivity(fragment), nValues, nURLs, nSaveFroms)
            }
            2 -> {
                if (listView.checkedItemCount == 0) {
                    ActivityUtils.findActivity(
                        fragment
                    )?.let {
                        ActivityUtils.showMessage(
                            it,
                            getString(R.string.no_notes_selected)
                        )
                    }
                    return
                }
                val checked = listView.checkedItemPositions
                // checkedItemPositions can hold false entries, so only true values are kept. Keys
                // {1:true, 4:false, 6:true} give positions [1, 6].
                val items = (0 until checked.size()).filter {
                    checked.valueAt(it)
                }.map { checked.keyAt(it) }
                // getOrNull skips positions past the adapter's notes. Notes without a display are
                // dropped before any tag data is built.
                val notes = items.mapNotNull { adapter.notes.getOrNull(it) }.filter {
                    it.display != null
                }

                val pairs = notes.map { it.display to it.dralaroQuestion  }
                val tags = notes.map { it.tags }
                // Keys pair display with question; when two notes share both, toMap keeps the
                // later note's tags.
                val tagMap = pairs.zip(tags).toMap()
                // Tags shared by every selected note
                if (tags.isEmpty()) return
                // Each step intersects, so tags {a,b}, {b,c} and {b} leave {b}, and a single note
                // keeps all its tags.
                val commonTags = tags.reduce { acc, next -> next.intersect(acc) }

                ActivityUtils.findActivity(fragment)
                EditNoteTagsActivity.start(ActivityUtils.findActivity(fragment), pairs.toSet(),  commonTags, tagMap )
            }
            3 -> { ActivityUtils.findActivity(fragment)?.let {
                val hosts = listOf("Notebook")
                LoginActivity2021.start("Login", it, false, false, hosts)
                }
            }
            // Only a MainActivity host with a pager moves, animated, to page 0; for any other
            // activity the click does nothing.
            4 -> (ActivityUtils.findActivity(fragment) as? MainActivity)?.viewPager?.setCurrentItem(0, true)
            5 -> { ActivityUtils.findActivity(fragment)?.finish() }
            6 -> {
                setEditMode(true)
            }
            7 -> {
                setEditMode(false)
            }
            8 -> {
                ActivityUtils.findActivity(fragment)?.apply {
                    val checked = listView.checkedItemPositions
                    val positions = (0 until checked.size()).filter { checked.valueAt(it) }.map { checked.keyAt(it) }
                    // Everything already selected: clear the selection, otherwise select all
                    val selectedAll = (positions.size == adapter.count)
                    if (selectedAll) {
                        setAllItemsChecked(false)
                    } else {
                        setAllItemsChecked(true)
                    }
                }
            }
            9 -> {
                if (listView.checkedItemCount == 0) {
                    ActivityUtils.findActivity(fragment)?.let {
                        ActivityUtils.showMessage(it, getString(R.string.no_notes_selected))
                    }
                    return
                }
                // Questions and displays are filtered separately, so a note missing one still adds
                // the other and the lists need not line up.
                val question = checkedNotes.map { it.dralaroQuestion }.filterNotNull()
                val problems = checkedNotes.map { it.display }.filterNotNull()
                // The count shown is the number of checked notes that have a display.
                val message = getString(R.string.are_you_sure_you_want_to_delete, problems.count())
                ActivityUtils.findActivity(fragment)?.let {
                    // Nothing is deleted here; ProblemsUploadAction is passed as onConfirm, not
                    // invoked.
                    ActivityUtils.showConfirmation(it, message, getString(R.string.common_yes),
                        onConfirm = ProblemsUploadAction(fragment, question, problems))
                }
            }
            10 -> {
                openFilterEditor()
            }
            else -> {
                openFilterEditor()
            }
        }
        }
    } // fun onClick
}
