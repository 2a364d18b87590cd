/*
 * Exercises the password-reset screen end to end. An account for the address is first set up
 * through the driver's signUpElsewhere, then ResetActivity is built directly. The address is typed
 * and the reset button clicked, and the server's reply has to appear as a toast.
 */
package com.dralaro.symbolablibrary.account

import com.dralaro.graphingcalculator.R
import com.dralaro.symbolablibrary.ui.activities.ResetActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class ResetScreenTest {
    @get:Rule
    val standIn = StandIn()
    private val d = AccountTabDriver(standIn)

    @Test
    fun resetScreenSendsTheRequestAndShowsTheServersReply() {
        d.signUpElsewhere("bob@example.com", "secret123", "Bob", "Stone")
        val screen = Robolectric.buildActivity(ResetActivity::class.java).setup().get()
        d.type(screen, R.id.reset_email_et, "bob@example.com")
        d.click(screen, R.id.reset_reset_btn)
        // The reply arrives asynchronously, so the latest toast is polled rather than read once.
        // The expected text contains the address that was typed.
        d.waitUntil("the reset reply") {
            ShadowToast.getTextOfLatestToast() == "We sent an email to bob@example.com with a link to reset your password."
        }
    }
}
