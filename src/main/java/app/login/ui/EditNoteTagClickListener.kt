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
    override fun onTagCrossClick(position: Int) {}

    override fun onTagClick(position: Int, text: String) {
        activity.availableTagsView.removeTag(position)
        activity.selectedTagsView.addTag(text, activity.selectedTagsView.tags.size)
        activity.selectedTagsView.postInvalidate()
        // Called after both tag views change, so the button sees the new selection.
        activity.updateApplyButton()
    }
}
