package app.tasks

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import compat.ColorResolver
import insets.ViewInsets
import com.dralaro.graphingcalculator.activities.Camera_activity
import com.dralaro.graphingcalculator.activities.MainActivity
import com.dralaro.graphingcalculator.model.CropView

/**
 * Runnable that shows or hides a view, shows the soft keyboard or updates a crop view,
 * depending on [flag].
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
     * Flag 2 shows the keyboard for this view; fieldVisible false always uses InputMethodManager.
     */
    constructor(view: View) : this(view, false, 2)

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
                instance.spinner.visibility = if (fieldVisible) View.VISIBLE else View.GONE
            }

            1 -> {
                val instance = instance as MainActivity
                // Inverted: true hides the tab layout.
                instance.tabLayout.visibility = if (fieldVisible) View.GONE else View.VISIBLE
            }

            2 -> {
                val textField = instance as View
                if (fieldVisible) {
                    // The insets controller path is used only when fieldVisible is true and a
                    // controller exists; otherwise it falls through to showSoftInput.
                    val function = ViewInsets.getInsetsController(textField)
                    if (function != null) {
                        function.mActivity.showKeyboard()
                        return
                    }
                }
                ColorResolver.getSystemService(textField.context, InputMethodManager::class.java)
                    .showSoftInput(
                        textField,
                        InputMethodManager.SHOW_IMPLICIT
                    )
            }

            else -> {
                // Any flag other than 0, 1 or 2 lands here.
                CropView.setPathVisible(instance as CropView, fieldVisible)
            }
        }
    }
}
