package helpers

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Label and message helpers for buttons and screens.
 */
object ButtonLabelHelper {

    /** Tells the user why a screen that is closing could not do its job. */
    fun fail(activity: Activity, message: String) {
        // The application context lets the toast still show after the closing activity has
        // finished.
        Toast.makeText(activity.applicationContext, message, Toast.LENGTH_LONG).show()
    }

    /** Sets a key's label to the string resource, read through the view's context. */
    fun setLabel(view: View, @StringRes label: Int, button: Button) {
        // Reads the string through the view's context, so it follows that context's locale and
        // configuration.
        button.text = view.context.getString(label)
    }

    /** The text followed by the number, as in "...required but it was 0". */
    @JvmStatic
    fun concat(value: Long, text: String): String = text + value
}
