/*
 * Drives the app's start and its main screen under Robolectric. The splash hands over to
 * MainActivity, whose four tabs and pager are checked, and back returns to the first tab before it
 * closes. The policy notice must appear only between the Remote Config start and expiration dates.
 * policyDates sets those dates as Remote Config defaults in dd/MM/yyyy form, and days shifts now
 * by whole days. confirmFragment finds the notice among the activity's fragments, and startMain
 * idles the main looper after setup so work posted during start has run.
 */
package com.dralaro.graphingcalculator

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.dralaro.graphingcalculator.activities.MainActivity
import com.dralaro.symbolablibrary.models.Persistence
import com.dralaro.symbolablibrary.ui.activities.ConfirmFragment
import com.dralaro.symbolablibrary.ui.activities.SplashActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.junit.After
import org.koin.core.context.stopKoin
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import com.dralaro.graphingcalculator.R

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Stops Koin after each test so the next start finds no context left running.
     */
    @After
    fun stopApp() = stopKoin()

    private fun startMain() = Robolectric.buildActivity(MainActivity::class.java).setup().also {
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi") // a phone's screen
    fun startLeavesSplashForMainWithFourTabs() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash waits on real-time timers (at least one second, at most two) before it leaves.
        Thread.sleep(2_500)
        shadowOf(Looper.getMainLooper()).idle()
        // The splash must have started MainActivity and be finishing; the intent it started is
        // reused below so MainActivity gets the same extras.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val labels = (0 until main.tabLayout.tabCount).map { main.tabLayout.getTabAt(it)!!.text.toString() }
        // Labels follow the pager order function, topics, filters, account, compared as resolved
        // strings rather than fixed text.
        assertEquals(listOf(R.string.function, R.string.topics, R.string.filters, R.string.account).map(main::getString), labels)
        assertEquals(4, main.viewPager.adapter!!.count)
    }

    @Test
    fun backReturnsToFirstTabThenCloses() {
        val main = startMain().get()
        // From a tab other than the first, back only moves the pager to tab 0; the second back,
        // from tab 0, finishes the activity.
        main.viewPager.currentItem = 2
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals(0, main.viewPager.currentItem)
        assertFalse(main.isFinishing)
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.isFinishing)
    }

    private fun policyDates(start: Date, end: Date) {
        val format = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(
            mapOf<String, Any>(
                "user_notification_confirm_text" to "We updated our policy",
                "user_notification_confirm_time_stamp" to format.format(start),
                "user_notification_confirm_expiration" to format.format(end)
            )
        )
    }

    /**
     * A day is 86,400,000 ms, kept Long so that n times it cannot overflow Int; days(-2) is two
     * days ago at the present time of day.
     */
    private fun days(n: Int) = Date(System.currentTimeMillis() + n * 86_400_000L)

    private fun confirmFragment(main: MainActivity) =
        main.supportFragmentManager.fragments.filterIsInstance<ConfirmFragment>().firstOrNull()

    @Test
    fun policyNoticeShowsInsideItsDatesAndApprovingStoresTheDate() {
        // A start two days back and an expiration two days ahead put today inside the window, so
        // the notice shows at start.
        policyDates(days(-2), days(2))
        val main = startMain().get()
        val notice = confirmFragment(main)
        assertNotNull(notice)
        // bApproved is the notice's approve button; after the click and an idle, the fragment must
        // be gone and Persistence must hold a confirmPolicyDate.
        notice!!.requireView().findViewById<android.view.View>(R.id.bApproved).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(confirmFragment(main))
        assertNotNull(Persistence(RuntimeEnvironment.getApplication()).getDatePreference("confirmPolicyDate"))
        // The approval holds for the notice's dates: the next starts don't ask again.
        repeat(2) { assertNull(confirmFragment(startMain().get())) }
    }

    @Test
    fun policyNoticeStaysHiddenOutsideItsDates() {
        // One window lies wholly in the past and the other has not begun; neither may show the
        // notice.
        policyDates(days(-4), days(-2))
        assertNull(confirmFragment(startMain().get()))
        policyDates(days(2), days(4))
        assertNull(confirmFragment(startMain().get()))
    }
}
