/*
 * Clicks the account tab's menu rows by accessibility label through clickRow and checks the intent
 * each row starts. It then checks that logging out clears the session, the notebook database and
 * the header. Apps handling the store and mail intents are registered in the package manager
 * before MainActivity starts, so the rate and contact rows have activities to resolve to.
 */
package com.dralaro.symbolablibrary.account

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import com.dralaro.graphingcalculator.R
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIn

/** The account tab's menu rows that leave the app, and log out. */
@RunWith(RobolectricTestRunner::class)
class MenuRowsTest {
    @get:Rule
    val standIn = StandIn()
    private val d = AccountTabDriver(standIn)

    @Test
    fun rateContactPrivacyTermsAndLicencesOpenTheirTargets() {
        // Registered before the tab is built so the rate and contact rows find activities that
        // match their schemes.
        val store = ComponentName("org.example.store", "org.example.store.Details")
        d.installApp(store, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("market") })
        val mail = ComponentName("org.example.mail", "org.example.mail.Compose")
        d.installApp(mail, IntentFilter(Intent.ACTION_SENDTO).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("mailto") })
        val main = d.accountTab()
        // One shadow reads every row's intent; each nextStartedActivity takes the oldest intent
        // off the queue, so the reads must follow the clicks in the same order.
        val started = shadowOf(main)

        d.clickRow(main, "RATE")
        val rate = started.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals(Uri.parse("market://details?id=com.dralaro.graphingcalculator"), rate.data)

        d.clickRow(main, "CONTACT_US")
        val feedback = started.nextStartedActivity
        // The intent names the registered mail app by component and carries a SEND action, with
        // the address and subject as extras.
        assertEquals(mail, feedback.component)
        assertEquals(Intent.ACTION_SEND, feedback.action)
        assertArrayEquals(arrayOf(main.getString(R.string.eqsquest_email_address)), feedback.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals(main.getString(R.string.feedback_email_subject), feedback.getStringExtra(Intent.EXTRA_SUBJECT))

        d.clickRow(main, "PRIVACY POLICY")
        assertEquals(Uri.parse("https://www.calc-site.example/privacy-policy"), started.nextStartedActivity.data)
        d.clickRow(main, "TERMS OF USE")
        assertEquals(Uri.parse("https://www.calc-site.example/public/terms.pdf"), started.nextStartedActivity.data)

        d.clickRow(main, "LICENSES")
        // The licences row opens an activity inside the app, so it is built and run rather than
        // only read.
        val licences = d.next(main, OssLicensesMenuActivity::class.java)
        assertEquals("Open source licenses", licences.title.toString())
    }

    @Test
    fun logOutClearsTheSessionAndTheNotebookAndResetsTheHeader() {
        val jwt = d.signUpElsewhere("ann@example.com", "secret123", "Ann", "Lee")
        d.saveGraphElsewhere(jwt, "Circle")
        val main = d.accountTab()
        d.signIn(main, "ann@example.com", "secret123")
        // The sync must finish first, or the empty notebook checked below would prove nothing.
        d.waitUntil("the notebook to sync") { d.notebookTitles() == listOf("Circle") }

        d.clickRow(main, "LOG_OUT")
        // The log out takes effect at once; only the header's redraw is polled.
        assertFalse(d.app.userAccountModel.isLoggedIn)
        assertEquals(emptyList<String>(), d.notebookTitles())
        val header = d.page(main).settingsHeaderView
        d.waitUntil("the header to be signed out") { header.editProfileButton.text.toString() == main.getString(R.string.sign_in) }
        assertEquals(View.GONE, header.accountName.visibility)
        // Once signed out, the menu no longer offers the log out row.
        assertFalse(d.page(main).accountAdapter.items.any { it.accessibilityLabel == "LOG_OUT" })
    }
}
