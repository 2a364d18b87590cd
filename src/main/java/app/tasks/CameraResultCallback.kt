/*
 * Acts on a completed task as a function value, ignoring the task itself and choosing by
 * directional. Value 0 returns interpretedQuery to the caller with RESULT_OK and closes the camera
 * screen. Value 1 opens the solution. Any other value shows a connection-error toast.
 */
package app.tasks

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import app.install.ActivityUtils
import bolts.Task
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.activities.Camera_activity

class CameraResultCallback(@JvmField val activity: Camera_activity, @JvmField val directional: Int) : (Task<*>) -> Unit? {
    override fun invoke(p1: Task<*>): Unit? {
        return when(directional) {
             0 -> {
                 val intent = Intent()
                 // Passes the recognised text back to the caller before the screen closes.
                 intent.putExtra("GRAPH_REMOTE_ID_EXTRA_CAMERA", activity.interpretedQuery)

                 activity.setResult(Activity.RESULT_OK, intent)
                 activity.finish()
             }
            1 -> {
                activity.openSolution("Go to solution")
                Unit
            }

            else -> {
                // When no activity is found, no toast is shown and the result is null.
                val activity1 = ActivityUtils.findActivity(activity)
                activity1?.let {
                    Toast.makeText(
                        activity1,
                        activity1.getString(R.string.please_check_your_internet_connection_and_try_again),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

}
