package runnables

import android.app.Activity
import com.dralaro.graphingcalculator.activities.Camera_activity

/**
 * A UI step on [activity], chosen by [kind]: 1 re-arms the camera screen after a scan that
 * read nothing.
 */
class ActivityRunnable(@JvmField val activity: Activity, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> (activity as Camera_activity).resetCamera()
        }
    }
}
