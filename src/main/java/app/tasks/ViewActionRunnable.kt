package app.tasks

import android.view.KeyEvent
import android.view.View
import com.dralaro.graphingcalculator.activities.Camera_activity
import com.dralaro.graphingcalculator.activities.MainActivity
import com.dralaro.graphingcalculator.model.CropView

/**
 * Runnable that shows or hides a view or updates a crop view, depending on [flag]. (Flag 2,
 * the library's show-soft-input, is kept in ViewActionRunnable.lib.kt.)
 *
 * @param instance The activity or view to act on.
 * @param fieldVisible The flag passed on to the selected action.
 * @param flag Selects the action.
 */
class ViewActionRunnable(
    @JvmField val instance: KeyEvent.Callback,
    @JvmField val fieldVisible: Boolean,
    @JvmField val flag: Int,
) :
    Runnable {
    /**
     * Flag 0 shows or hides the camera spinner.
     */
    constructor(value: Boolean, instance: Camera_activity) : this(instance, value, 0)

    override fun run() {
        // Each branch casts instance to its own type, so a mismatched flag throws
        // ClassCastException.
        when (flag) {
            0 -> {
                val instance = instance as Camera_activity
                instance.loadingView.visibility = if (fieldVisible) View.VISIBLE else View.GONE
            }

            1 -> {
                val instance = instance as MainActivity
                // Inverted: true hides the tab layout.
                instance.tabLayout.visibility = if (fieldVisible) View.GONE else View.VISIBLE
            }


            else -> {
                // Any flag other than 0, 1 or 2 lands here.
                CropView.setPathVisible(instance as CropView, fieldVisible)
            }
        }
    }
}
