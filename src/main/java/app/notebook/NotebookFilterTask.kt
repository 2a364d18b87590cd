package app.notebook

import app.TaggedAction
import com.dralaro.symbolablibrary.models.database.NoteRepository
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.fragments.AdvancedNotebookFragment
import app.install.ActivityUtils
import java.lang.ref.WeakReference

class NotebookFilterTask(private val owner: AdvancedNotebookFragment) : TaggedAction("AdvancedNotebook") {
    /**
     * Holds the fragment weakly so a queued task does not keep it alive; run stops if it has
     * already been collected.
     */
    private val fragmentRef = WeakReference(owner)

    override fun run() {
        val fragment : AdvancedNotebookFragment = fragmentRef.get() ?: return
        val noteRepository = (fragment.application as ApplicationBase).noteRepository as NoteRepository
        val additionalFilter = noteRepository.createSelectionFilter()
        // The filter is read, merged and written on the UI thread, where a reset writes it too, so
        // a sync landing meanwhile can't write an older filter back over the reset.
        ActivityUtils.findActivity(fragment)?.runOnUiThread {
            // Reads from owner, which is held strongly, not from the weak reference.
            var selectionFilter = owner.noteSelectionFilter
            // An unfiltered selection is replaced; otherwise the repository's filters are merged in
            if (selectionFilter.isUnfiltered()){
                selectionFilter = additionalFilter
            } else {
                selectionFilter.tagFilter = NoteRepository.combineMaps(selectionFilter.tagFilter, additionalFilter.tagFilter)
                selectionFilter.topicFilter = NoteRepository.combineMaps(selectionFilter.topicFilter, additionalFilter.topicFilter)
            }

            fragment.noteSelectionFilter = selectionFilter
            // The reload goes through code 2, on the UI thread too.
            NotebookRunnable(fragment, 2).run()
        }
    }//run
}//NotebookFilterTask
