package app.login.ui

import co.lujun.androidtagview.TagView
import com.dralaro.symbolablibrary.ui.activities.EditNoteTagsActivity

/**
 * Moves a clicked tag from the available tags to the selected tags.
 */
class EditNoteTagClickListener(val activity: EditNoteTagsActivity): TagView.OnTagClickListener {

    /**
     * Left empty because only the other callback moves tags.
     */
    override fun b(position: Int) {}

    override fun a(position: Int, text: String) {
        activity.availableTagsView.c(position)
        activity.selectedTagsView.a(activity.selectedTagsView.e0.size, text)
        activity.selectedTagsView.postInvalidate()
        // Called after both tag views change, so the button sees the new selection.
        activity.updateApplyButton()
    }
}
