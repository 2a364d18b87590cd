package callbacks

import app.listing.NoteFilterKind
import app.listing.NotebookFilterAdapter
import app.listing.NotebookFilterOption

/**
 * A filter row's toggle (new state, row position). Kind 2, the only one passed, sets the
 * option's entry in the adapter's filter and tells the screen the selection changed.
 */
class AdapterCallback(private val kind: Int, private val adapter: NotebookFilterAdapter) : (Boolean, Int) -> Unit {
    override fun invoke(checked: Boolean, position: Int) {
        // No filter, a position past the rows, or a row that is not an option: nothing changes and
        // the screen is not told.
        val filter = adapter.filter ?: return
        val option = adapter.buildRows().getOrNull(position) as? NotebookFilterOption ?: return
        when (option.kind) {
            NoteFilterKind.Type -> filter.typeFilter[option.identifier] = checked
            NoteFilterKind.Favorite -> filter.filterFavorites = checked
            NoteFilterKind.Topic -> filter.topicFilter[option.identifier] = checked
            NoteFilterKind.Tag -> filter.tagFilter[option.identifier] = checked
        }
        // Runs after the entry is set, so the screen reads the new selection.
        adapter.onClear?.invoke()
    }
}
