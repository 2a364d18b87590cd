package capture

import com.dralaro.graphingcalculator.activities.Camera_activity
import com.dralaro.graphingcalculator.model.CropController

/**
 * A tap on a corner of the camera's crop frame works as the shutter.
 */
class SolutionCallback(@JvmField val activity: Camera_activity) : CropController.TouchStateListener {
    override fun onCornerTapped() {
        // performClick runs the shutter's own click listener, so a corner tap takes the same path
        // as a press.
        activity.shutter.performClick()
    }
}
