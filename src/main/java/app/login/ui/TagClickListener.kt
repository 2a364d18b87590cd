/*
 * Reacts to tag clicks in the editor. Tapping a tag does nothing, while tapping its cross removes
 * it and then refreshes the apply button and the list of available tags.
 */
package app.login.ui

import co.lujun.androidtagview.TagView
import com.dralaro.symbolablibrary.ui.activities.EditNoteTagsActivity

class TagClickListener(private val activity: EditNoteTagsActivity) : TagView.OnTagClickListener {
    override fun onTagClick(position: Int, text: String?) {}

    override fun onTagCrossClick(position: Int) {
        with(activity) {
            selectedTagsView.removeTag(position)
            updateApplyButton()
            updateAvailableTags()
        }
    }
}
