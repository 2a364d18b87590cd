/*
 * Applies text to the fragment's UI by kind: kind 0 sets the title view, kind 1 shows it as a
 * message along with the generating_solutions string, and any other kind shows it along with the
 * error string. Nothing is shown when the activity or titleView is missing.
 */
package app.graph

import app.install.ActivityUtils
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.fragments.HomeFragment

class UiTextRunnable: Runnable {
    private val fragment: HomeFragment
    private val text: String
    private val kind: Int

    constructor(fragment: HomeFragment, text: String, kind: Int) {
        this.fragment = fragment
        this.text = text
        this.kind = kind
    }


    /**
     * Changes views, so it is meant to run on the UI thread.
     */
    override fun run() {
        when(kind) {
            0 -> fragment.titleView?.text = text
            1 -> ActivityUtils.findActivity(fragment)?.let { ActivityUtils.showMessage(it, text, false, false, null, fragment.getString(R.string.generating_solutions)) }
            else -> ActivityUtils.findActivity(fragment)?.let { ActivityUtils.showMessage(it, text, false, false, null, fragment.getString(R.string.error)) }

        }
    }
}
