/*
 * Handles the finished query Task for a HomeFragment. generateChoices is cleared first, whatever
 * the outcome. A faulted task posts two runnables to the UI thread. A non-null response goes to a
 * SolutionRunnable together with both query strings given at construction; a null response or a
 * missing activity posts nothing.
 */
package app.graph

import android.app.Activity
import com.dralaro.graphingcalculator.fragments.HomeFragment
import bolts.Continuation
import bolts.Task
import runnables.ActivityRunnable
import app.install.ActivityUtils

class ShareQueryContinuation(
    @JvmField val fragment: HomeFragment,
    @JvmField val activity: Activity,
    @JvmField val query: String,
    @JvmField val finalQuery: String
) : Continuation<String, Any?> {

    override fun then(task: Task<String>): Any? {
        val result: Unit?
        // Cleared on an answer or a failure, so a new query can start at once.
        fragment.generateChoices = false
        if (task.isFaulted) {
            // ActivityRunnable code 2 is posted first, then HomeFragmentAction code 5, which asks
            // the input WebView to enable the magnifying glass.
            ActivityUtils.findActivity(fragment)?.runOnUiThread(ActivityRunnable(activity, 2))
            ActivityUtils.findActivity(fragment)?.runOnUiThread(HomeFragmentAction(fragment, 5))
            result = Unit
        } else {
            val response = task.result as String?
            var posted: Unit? = null
            // A null response or a missing activity returns null.
            if (response != null) {
                val currentActivity = ActivityUtils.findActivity(fragment)
                if (currentActivity != null) {
                    currentActivity.runOnUiThread(SolutionRunnable(response, fragment, activity, query, finalQuery))
                    posted = Unit
                }
            }
            result = posted
        }
        return result
    }
}
