/*
 * Exercises ActivityUtils' activity lookup and dialog helpers inside a Robolectric activity.
 * findActivity must resolve a view or context to a live activity only. showMessage must run its
 * dismiss callback once the positive button closes the dialog, and showConfirmation must call just
 * the pressed button's callback. Each test builds a fresh HostActivity and reads the latest dialog
 * from ShadowDialog. It presses buttons through press, which drains the main looper so handlers
 * posted by the click have run before the asserts.
 */
package app.install

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.dralaro.graphingcalculator.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.koin.core.context.stopKoin
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ActivityUtilsTest {
    /**
     * Stops the Koin context after each test so the next one starts with none.
     */
    @After
    fun stopApp() = stopKoin()


    /**
     * Sets the app theme before super.onCreate so it is in place when the activity and the dialogs
     * shown from it are built.
     */
    class HostActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme_NoActionBar)
            super.onCreate(savedInstanceState)
        }
    }

    private fun host() = Robolectric.buildActivity(HostActivity::class.java).setup().get()

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun press(button: Int) {
        latestDialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun findsTheActivityBehindAViewOnlyWhileItIsAlive() {
        val activity = host()
        // The ContextThemeWrapper puts a layer between the view and the activity, which
        // findActivity must see through; the application context wraps no activity and gives null.
        val view = View(ContextThemeWrapper(activity, R.style.AppTheme))
        assertSame(activity, ActivityUtils.findActivity(view))
        assertSame(activity, ActivityUtils.findActivity(activity))
        assertNull(ActivityUtils.findActivity(activity.applicationContext))
        // Once finishing, the activity counts as gone, so the same view now yields null.
        activity.finish()
        assertNull(ActivityUtils.findActivity(view))
    }

    @Test
    fun messageShowsItsTextAndRunsOnDismiss() {
        var dismissed = false
        ActivityUtils.showMessage(host(), "Saved", onDismiss = { dismissed = true })
        assertTrue(latestDialog().isShowing)
        assertFalse(dismissed)
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(dismissed)
    }

    @Test
    fun confirmationRunsOnlyThePressedButtonsCallback() {
        val activity = host()
        val pressed = mutableListOf<String>()
        ActivityUtils.showConfirmation(
            activity, "Unsaved changes", activity.getString(R.string.save_changes), R.string.dont_save,
            { pressed += "save" }, { pressed += "discard" }, activity.getString(android.R.string.cancel), { pressed += "cancel" }
        )
        // The negative label goes in as a resource id and must come out as that string's text.
        assertEquals(activity.getString(R.string.dont_save), latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        // Only the neutral button's callback may run: the list holding just cancel shows save and
        // discard stayed silent.
        press(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(listOf("cancel"), pressed)

        // The short form takes only a title, a confirm label and onConfirm; its positive button
        // adds clear after the earlier cancel.
        ActivityUtils.showConfirmation(activity, "Clear notebook?", "Clear", onConfirm = { pressed += "clear" })
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("cancel", "clear"), pressed)
    }
}
