package runnables

import android.app.Activity
import app.install.ActivityUtils
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.activities.Camera_activity

/**
 * A UI step on [activity], chosen by [kind]: 1 re-arms the camera screen after a scan that
 * read nothing; 2 tells that a request could not reach the network.
 */
class ActivityRunnable(@JvmField val activity: Activity, @JvmField val kind: Int) : Runnable {
    override fun run() {
        // Kind 1 needs a Camera_activity, or the cast throws; any kind other than 1 or 2 does
        // nothing.
        when (kind) {
            1 -> (activity as Camera_activity).resetCamera()
            2 -> ActivityUtils.showMessage(activity, activity.getString(R.string.please_check_your_internet_connection_and_try_again), true)
        }
    }
}
