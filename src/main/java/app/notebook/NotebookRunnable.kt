/*
 * Runs one of three UI updates on the notebook fragment, chosen by the action code. Code 0 shows a
 * long toast about failed deletion when an activity is found, 1 redraws the list without
 * reloading, and every other code reloads through refreshNotes.
 */
package app.notebook

import android.widget.Toast
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.fragments.AdvancedNotebookFragment
import app.install.ActivityUtils

class NotebookRunnable(val fragment: AdvancedNotebookFragment, val action: Int) : Runnable {
    override fun run() {
        with(fragment) {
        when (action) {
            0 -> {
                if (ActivityUtils.findActivity(fragment) != null)
                    Toast.makeText(
                        ActivityUtils.findActivity(fragment), getString(R.string.failed_delete_notes), Toast.LENGTH_LONG).show()
            }
            1 -> {
                adapter.notifyDataSetChanged()
            }
            else -> {
                refreshNotes()
            }
        }
        }
    } //run
}//runnable
