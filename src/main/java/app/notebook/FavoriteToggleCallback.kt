/*
 * Reverts a favorite toggle after the server reports failure. On the UI thread it shows a message
 * naming which way the toggle failed. It then sets the note's checked state in the adapter and the
 * stored favorite flag to the opposite of `favorite`, and posts NotebookRunnable code 1 to redraw
 * the list.
 */
package app.notebook

import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.models.database.NoteRepository
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.fragments.AdvancedNotebookFragment
import app.install.ActivityUtils
import app.network.tasks.FavoriteCallback

class FavoriteToggleCallback(val favorite: Boolean, val fragment: AdvancedNotebookFragment, val noteId : String) :
    FavoriteCallback {
    override fun onFavoriteFailed() {
        // The message is a dialog, which only the UI thread may show.
        ActivityUtils.findActivity(fragment)?.runOnUiThread {
        with(fragment) {
            if (favorite) {
                ActivityUtils.findActivity(fragment)?.let {
                    ActivityUtils.showMessage(it,
                        getString(R.string.favorite_failed))
                }
            } else {
                ActivityUtils.findActivity(fragment)?.let {
                    ActivityUtils.showMessage(it,
                        getString(R.string.unfavorite_failed))
                }
            }
        }
        }
        // These two writes run on the calling thread, outside the UI block above. The adapter
        // change shows only once the notifyDataSetChanged posted below runs.
        fragment.adapter.updateNoteChecked(noteId, !favorite)
        ((fragment.application as ApplicationBase).noteRepository as NoteRepository).setFavorite(noteId, !favorite)

        ActivityUtils.findActivity(fragment)?.runOnUiThread(NotebookRunnable(fragment, 1))
    }

}
