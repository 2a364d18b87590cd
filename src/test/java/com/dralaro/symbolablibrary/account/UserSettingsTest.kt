/*
 * Tests the settings screen opened from the account tab's menu: saving while signed in, switching
 * language, and leaving with unsaved changes. Each test opens UserSettingsActivity through the
 * driver and picks spinner options through choose. It then either presses update and waits for the
 * success dialog, or presses back. Results are checked in the app's persistence, in the server's
 * user info, and, for language, in the recreated activity. The before and after hooks keep theme
 * and language changes from reaching other tests.
 */
package com.dralaro.symbolablibrary.account

import android.content.DialogInterface
import android.widget.Spinner
import androidx.appcompat.app.AppCompatDelegate
import app.accountsettings.SettingsSpinnerAdapter
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.activities.MainActivity
import com.dralaro.symbolablibrary.ui.activities.settings.UserSettingsActivity
import com.dralaro.symbolablibrary.utils.LocaleHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandIn
import java.util.Locale

/** The menu's "settings" row and its screen. */
@RunWith(RobolectricTestRunner::class)
class UserSettingsTest {
    @get:Rule
    val standIn = StandIn()
    private val d = AccountTabDriver(standIn)

    /**
     * AppCompat keeps each activity's delegate in a static set, and a new night mode recreates every
     * activity in it. Robolectric never destroys the screens of earlier tests run in the same
     * sandbox, so the set is emptied first and the theme change reaches this test's screens only.
     */
    @Before
    fun forgetEarlierTestsScreens() {
        val delegates = AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }
        (delegates.get(null) as MutableCollection<*>).clear()
    }

    /** The night mode and language are process-wide; later tests start from the defaults. */
    @After
    fun restoreThemeAndLanguage() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        LocaleHelper.language = null
    }

    /**
     * Clicks the menu's SETTINGS row and returns the activity that click started.
     */
    private fun settings(main: MainActivity): UserSettingsActivity {
        d.clickRow(main, "SETTINGS")
        return d.next(main, UserSettingsActivity::class.java)
    }

    /** Picks the option with this identifier, as a user's pick in the spinner's list does. */
    private fun choose(spinner: Spinner, identifier: String) {
        // setSelection alone reports the change only later, through layout, so the listener is
        // called directly. The main looper is then idled so the screen's response has run before
        // the test continues.
        val position = (spinner.adapter as SettingsSpinnerAdapter).findPosition(identifier)
        spinner.setSelection(position)
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, position, position.toLong())
        d.idle()
    }

    @Test
    fun savingWhenSignedInSendsTheDecimalsToTheServerAndKeepsThemeAndShutter() {
        val (main, jwt) = d.signedInTab()
        val screen = settings(main)
        // When signed in, the language spinner starts on "en".
        assertEquals("en", (screen.languageSpinner.adapter as SettingsSpinnerAdapter).selectedItem.identifier)
        // Theme option "2" is the pick that the stored theme below must read back as
        // MODE_NIGHT_YES.
        choose(screen.themeSpinner, "2")
        choose(screen.cameraShutterSpinner, "OFF")
        choose(screen.decimalSpinner, "3")
        d.click(screen, R.id.update_button)
        d.waitForDialog(screen.getString(R.string.update_settings_success))
        // The server's copy of the settings must hold the three decimals picked. Theme and shutter
        // are checked only locally.
        assertEquals(3, d.userInfo(jwt)["settings"].asJsonObject["numDecimalDisplay"].asInt)
        val persistence = d.app.persistence
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, persistence.getUserThemePreference())
        // Each read's default differs from the saved value (true against false, 5 against 3), so a
        // match proves the value was written.
        assertFalse(persistence.getBooleanPreference("cameraShutter", true))
        assertEquals(3L, persistence.getLongPreference("numDecimal", 5))
    }

    @Test
    fun aNewLanguageIsAppliedAndTheScreenReopensWithTheConfirmation() {
        // The default locale is saved and restored in finally, so a language change made by the
        // screen cannot outlast this test even if an assertion fails.
        val defaultLocale = Locale.getDefault()
        try {
            val main = d.accountTab()
            d.clickRow(main, "SETTINGS")
            // The controller is kept because the new language recreates the activity.
            // controller.get() then returns the new instance, which assertNotSame confirms.
            val controller = d.nextController(main, UserSettingsActivity::class.java)
            val before = controller.get()
            choose(before.languageSpinner, "es")
            d.click(before, R.id.update_button)
            val reopened = controller.get()
            assertNotSame(before, reopened)
            assertEquals("es", reopened.currLang)
            d.waitForDialog(reopened.getString(R.string.update_settings_success))
            assertEquals("es", d.app.persistence.getStringPreference("Locale.Helper.Selected.Language"))
        } finally {
            Locale.setDefault(defaultLocale)
        }
    }

    @Test
    fun leavingWithUnsavedChangesAsksFirstAndDiscardsOnlyWhenTold() {
        val main = d.accountTab()
        val unchanged = settings(main)
        // With nothing changed, back closes the screen at once.
        unchanged.onBackPressedDispatcher.onBackPressed()
        assertTrue(unchanged.isFinishing)

        val screen = settings(main)
        choose(screen.cameraShutterSpinner, "OFF")
        screen.onBackPressedDispatcher.onBackPressed()
        // After a change, back shows the unsaved-preferences dialog and keeps the screen open
        // until the positive button is pressed.
        assertEquals(screen.getString(R.string.unsaved_preferences), d.dialogMessage())
        assertFalse(screen.isFinishing)
        d.pressDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(screen.isFinishing)
        // Read with default true, this shows the discarded OFF was never written.
        assertTrue(d.app.persistence.getBooleanPreference("cameraShutter", true))
    }
}
