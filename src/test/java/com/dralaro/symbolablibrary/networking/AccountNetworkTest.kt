/*
 * Runs account calls through the app's NetworkClient and UserAccountModel against the server the
 * StandIn rule starts. StandInSupport.login signs an account in and returns its email. Results are
 * read from the app's preferences, from toasts, and from the tasks the calls return. Inside
 * offline the server cannot be reached, so waits for failing calls sit inside that block.
 */
package com.dralaro.symbolablibrary.networking

import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.R
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import com.dralaro.symbolablibrary.ui.views.Server
import standin.waitUntil
import standin.StandIn
import java.util.concurrent.TimeUnit

/** Sign-in, token refresh and user info through the app's NetworkClient and UserAccountModel, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountNetworkTest {
    @get:Rule
    val standIn = StandIn()
    private val server get() = standIn.server

    private val app get() = RuntimeEnvironment.getApplication() as GraphingCalculatorApp
    private val persistence get() = app.persistence

    private fun login() = StandInSupport.login(app)

    @Test
    fun signUpThenSignInStoresTheAccount() {
        // The client is expected to use the production URL, and the StandIn server to answer
        // there.
        assertEquals(Server.Production.url, server.baseUrl())
        val email = login()
        val id = persistence.getStringPreference("connectedID")!!
        val signUpToken = persistence.getStringPreference("AccessToken")!!
        assertTrue(app.userAccountModel.isLoggedIn)
        // Network work started by clearing the session is allowed to finish before the next
        // sign-in, so it cannot overlap it.
        app.userAccountModel.clearSession()
        StandInSupport.idleUntilNetworkQuiet(app)

        // Signing in again to the same email keeps the account id but must issue a new access
        // token.
        StandInSupport.login(app, email, signUp = false)
        assertEquals(id, persistence.getStringPreference("connectedID"))
        assertNotEquals(signUpToken, persistence.getStringPreference("AccessToken"))
    }

    @Test
    fun loginErrorsReachTheLoginScreen() {
        val email = login()
        app.userAccountModel.clearSession()
        val screen = Robolectric.buildActivity(LoginActivity2021::class.java).setup().get()
        // The password differs from the one used later in this test, so the server answers with
        // its alert. The screen's response handler shows that alert as a toast.
        app.networkClient.loginOrSignupWithEmail(email, "87654321", "", "", false, false, screen.loginOrSignupResponse, "test")
        waitUntil("the server's alert") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Incorrect email or password.", ShadowToast.getTextOfLatestToast())
        assertFalse(app.userAccountModel.isLoggedIn)

        standIn.offline {
            app.networkClient.loginOrSignupWithEmail(email, "12345678", "", "", false, false, screen.loginOrSignupResponse, "test")
            // Waits for a toast that differs from the earlier alert, because that alert is still
            // the latest toast until a new one appears.
            waitUntil("the connection error") { ShadowToast.getTextOfLatestToast() != "Incorrect email or password." }
        }
        assertEquals(screen.getString(R.string.please_check_your_internet_connection_and_try_again), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anUnsubscribeThatCannotReachTheServerFails() {
        // offline returns what its block returns: here, the unsubscribe task, once it has
        // completed while the server was unreachable.
        val request = standIn.offline {
            app.networkClient.setAccountForUnsubscribe().also { waitUntil("the unsubscribe to end") { it.isCompleted } }
        }
        assertTrue(request.isFaulted)
    }

    @Test
    fun loggingOutEndsTheSessionOnTheServer() {
        login()
        // As after a restart of the app: the client holds no session cookie yet.
        app.networkClient = NetworkClient(app)
        app.userAccountModel.clearSession()
        assertFalse(app.userAccountModel.isLoggedIn)
        StandInSupport.idleUntilNetworkQuiet(app)

        // A null answer means the server no longer serves this account's notes. A non-null array
        // fails with the message given.
        assertNull("the account's notebook is still served", StandInSupport.fetchNotes(app))
    }

    @Test
    fun anExpiredTokenIsRefreshedAndTheCallRetried() {
        val email = login()
        val oldToken = persistence.getStringPreference("AccessToken")
        // Every token issued so far is now expired, so getAccount has to refresh and retry. It
        // gets ten seconds and must not fault.
        server.expireTokens()
        val info = app.userAccountModel.getAccount()
        assertTrue(info.waitForCompletion(10, TimeUnit.SECONDS))
        assertFalse(info.isFaulted)
        assertEquals(email, app.userAccountModel.userData!!.email)
        // A different stored access token shows the refresh replaced it.
        assertNotEquals(oldToken, persistence.getStringPreference("AccessToken"))

        // A token the server can't refresh logs the user out.
        persistence.setStringPreference("AccessToken", "not.a.token")
        // The return value is ignored. The wait only lets the failed refresh run before the toast
        // is polled.
        app.userAccountModel.getAccount().waitForCompletion(10, TimeUnit.SECONDS)
        waitUntil("the logged-out alert") { ShadowToast.getTextOfLatestToast() != null }
        assertFalse(app.userAccountModel.isLoggedIn)
        assertEquals(app.getString(R.string.logged_out_alert), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun userInfoFillsThePreferencesAndFollowsTheSubscription() {
        val email = login()
        // The user info fills these preferences. numDecimal is read with default 0, so the 5 must
        // come from the info.
        assertEquals(email, persistence.getStringPreference("userEmail"))
        assertEquals("Ada", persistence.getStringPreference("firstName"))
        assertEquals("Lovelace", persistence.getStringPreference("lastName"))
        assertTrue(persistence.getBooleanPreference("userHasPassword", false))
        assertEquals(5L, persistence.getLongPreference("numDecimal", 0L))
        assertFalse(persistence.isWebSubscribed)
        assertFalse(app.userAccountModel.isSubscribed)

        // After the server marks the account subscribed, refresh fetches user info again.
        // initialUserDataTask is polled until it completes before both subscription flags are
        // read.
        server.setSubscribed(email, true)
        app.userAccountModel.refresh()
        waitUntil("the refreshed user info") { app.userAccountModel.initialUserDataTask.isCompleted }
        assertTrue(persistence.isWebSubscribed)
        assertTrue(app.userAccountModel.isSubscribed)
    }
}
