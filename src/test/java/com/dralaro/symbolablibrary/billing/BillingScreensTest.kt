/*
 * Tests the upgrade, unlock and manage-subscriptions screens with no account and no plans on
 * offer. Each screen is built directly with Robolectric, with the extras its caller would pass,
 * and the main looper is idled so posted work has run. Results are read from views, from the
 * finishing state, from the activity started next, and from the launches StandInStore recorded.
 * The offline test removes the active network before its screen is built.
 */
package com.dralaro.symbolablibrary.billing

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dralaro.graphingcalculator.R
import com.dralaro.symbolablibrary.ui.activities.UnlockFullExperienceActivity
import com.dralaro.symbolablibrary.ui.activities.UpgradeActivity2021
import com.dralaro.symbolablibrary.ui.activities.settings.ManageSubscriptionsActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInStore

@RunWith(RobolectricTestRunner::class)
class BillingScreensTest {

    // Each test builds a new GraphingCalculatorApp, whose onCreate starts Koin again.
    @After
    fun stopDependencies() = stopKoin()

    /**
     * Runs every task posted to the main looper, so work a screen posts during setup or a click is
     * done before the assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds the upgrade screen with its two extras: UPGRADE_REASON as a string and UPGRADE_PATH
     * as a string array. The screen is set up and idled before it is returned.
     */
    private fun upgradeScreen(reason: String = "Test", path: Array<String> = arrayOf("Menu")): UpgradeActivity2021 {
        val intent = Intent(RuntimeEnvironment.getApplication(), UpgradeActivity2021::class.java)
            .putExtra("UPGRADE_REASON", reason)
            .putExtra("UPGRADE_PATH", path)
        return Robolectric.buildActivity(UpgradeActivity2021::class.java, intent).setup().get().also { idle() }
    }

    @Test
    fun upgradeScreenShowsNoPlansAndSubscribeBuysNothing() {
        val screen = upgradeScreen()
        // Loading is over and no subscription options exist, yet the subscribe button keeps its
        // subscribe_now label.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.loading_spinner).visibility)
        assertTrue(screen.subscriptionOptions.isEmpty())
        val subscribe = screen.findViewById<Button>(R.id.subscribe)
        assertEquals(screen.getString(R.string.subscribe_now), subscribe.text.toString())
        subscribe.performClick()
        idle()
        // The click must record exactly one launch with StandInStore, and that launch carries an
        // empty list. Nothing is bought, the screen stays open and no activity is started.
        assertEquals(listOf(emptyList<String>()), StandInStore.launches())
        assertFalse(screen.billingManager.isSubscribed())
        assertFalse(screen.isFinishing)
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun upgradeScreenClosesOnBackWithoutAStoredSubscriptionType() {
        val screen = upgradeScreen()
        // Both the screen's own back button and system back close it. A second screen is built so
        // each path starts from a fresh activity.
        screen.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(screen.isFinishing)
        val second = upgradeScreen()
        second.onBackPressedDispatcher.onBackPressed()
        assertTrue(second.isFinishing)
    }

    @Test
    fun unlockScreenSubscribeOpensTheUpgradeScreenWithItsReasonAndPath() {
        val intent = Intent(RuntimeEnvironment.getApplication(), UnlockFullExperienceActivity::class.java)
            .putExtra("REASON", "SaveGraph")
            .putExtra("PATH", arrayOf("Home", "Save"))
        // The unlock screen takes REASON and PATH. Its subscribe button must pass them to the
        // upgrade screen as UPGRADE_REASON and UPGRADE_PATH, then close itself.
        val unlock = Robolectric.buildActivity(UnlockFullExperienceActivity::class.java, intent).setup().get()
        idle()
        unlock.findViewById<Button>(R.id.subscribe_btn).performClick()
        val next = shadowOf(unlock).nextStartedActivity
        assertEquals(UpgradeActivity2021::class.java.name, next.component!!.className)
        assertEquals("SaveGraph", next.getStringExtra("UPGRADE_REASON"))
        assertArrayEquals(arrayOf("Home", "Save"), next.getStringArrayExtra("UPGRADE_PATH"))
        assertTrue(unlock.isFinishing)
    }

    @Test
    fun manageSubscriptionsShowsOnlyThePlanLineToAnUnpaidUser() {
        // Built with no extras and no signed-in account, the page shows only the plan line. It
        // hides the manage, PayPal unsubscribe and active-through views.
        val page = Robolectric.buildActivity(ManageSubscriptionsActivity::class.java).setup().get()
        idle()
        val message = page.findViewById<TextView>(R.id.subscription_message)
        assertEquals(View.VISIBLE, message.visibility)
        assertEquals(page.getString(R.string.Plan), message.text.toString())
        assertEquals(View.GONE, page.findViewById<View>(R.id.manage_subscription).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.unsubscribe_paypal).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.active_through).visibility)
    }

    @Test
    fun manageSubscriptionsOfflineOpensTheUpgradeScreenInstead() {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes ConnectivityManager report the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val page = Robolectric.buildActivity(ManageSubscriptionsActivity::class.java).setup().get()
        // Read straight after setup with no idle, so the redirect happens during setup itself. It
        // carries the reason ManageSubscription and the path Menu.
        val next = shadowOf(page).nextStartedActivity
        assertEquals(UpgradeActivity2021::class.java.name, next.component!!.className)
        assertEquals("ManageSubscription", next.getStringExtra("UPGRADE_REASON"))
        assertArrayEquals(arrayOf("Menu"), next.getStringArrayExtra("UPGRADE_PATH"))
        assertTrue(page.isFinishing)
    }
}
