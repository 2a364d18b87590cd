/*
 * Handles the notebook filter editor's buttons by mode. Mode 0 cancels. Mode 1 stores the
 * selection filter as Gson JSON under "EXISTING_FILTER" in the activity's own intent and returns
 * it as the OK result. Any other mode clears the selection and keeps the screen open.
 */
package app.login.ui

import android.app.Activity
import android.view.View
import com.google.gson.Gson
import com.dralaro.symbolablibrary.ui.activities.EditNotebookFilterActivity

class EditNotebookFilterClickListener(
    val activity: EditNotebookFilterActivity,
    val mode: Int //0=cancel,1=apply,other=clear
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (mode == 0) {
            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
        } else if (mode == 1) {
            val filterJson = Gson().toJson(activity.currentSelectionFilter)
            activity.intent.putExtra("EXISTING_FILTER", filterJson)
            activity.setResult(Activity.RESULT_OK, activity.intent)
            activity.finish()
        } else {
            // The copy keeps the current filter a separate object from the blank one.
            activity.currentSelectionFilter = activity.blankSelectionFilter.copy()
            // The adapter still holds the old filter object, so it is pointed at the new one
            // before every row is redrawn.
            activity.adapter.filter = activity.currentSelectionFilter
            activity.adapter.notifyDataSetChanged()
            activity.updateApplyButtonVisibility()
        }
    }
}
