/*
 * Opens the login screen with the label SaveGraph when a host activity is found. Any non-blank
 * pending functions are then stored on the fragment's activity intent under FUNCTIONS.
 */
package app.graph

import app.install.ActivityUtils
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021

class SaveGraphAction(
    private val fragment: HomeFragment
) : Function0<Any?> {

    override fun invoke(): Any? {
        val activity = ActivityUtils.findActivity(fragment)
        if (activity != null) {
            val list = listOf("")
            LoginActivity2021.start("SaveGraph", activity, false, true, list)
            // Blank or whitespace-only pending functions leave the intent untouched, and nothing
            // happens at all without a host activity.
            if (!fragment.pendingFunctions.isBlank()) {
                fragment.activity?.intent?.putExtra("FUNCTIONS", fragment.pendingFunctions)
            }
        }
        return Unit
    }
}
