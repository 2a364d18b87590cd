/*
 * Drives the email login screen, LoginActivity2021, opened from the account tab's header. It
 * covers sign-in, sign-up, the mode switch, checks made on the device, a failed then retried
 * sign-in, and the forgot password request. Accounts and notebook entries are put on the server
 * directly first. The header, notebook database and toasts are then polled, since the server's
 * replies reach the screen asynchronously. The helpers here keep one order: emailForm opens the
 * screen and shows its email form, then submit fills it in and sends it.
 */
package com.dralaro.symbolablibrary.account

import android.view.View
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.activities.MainActivity
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class EmailLoginTest {
    @get:Rule
    val standIn = StandIn()
    private val d = AccountTabDriver(standIn)

    /** From the header's sign-in button to the login screen, showing its email form. */
    private fun emailForm(main: MainActivity): ActivityController<LoginActivity2021> {
        d.page(main).settingsHeaderView.editProfileButton.performClick()
        // Returns the controller rather than the activity, so a caller can keep reading the same
        // activity with get() after a mode switch.
        val login = d.nextController(main, LoginActivity2021::class.java)
        // The screen opens on its sign-in choices; continue_with_email shows the email and
        // password fields.
        d.click(login.get(), R.id.continue_with_email)
        return login
    }

    private fun submit(login: LoginActivity2021, email: String, password: String) {
        d.type(login, R.id.login_email_et, email)
        d.type(login, R.id.password_et, password)
        // Pressing reset_btn sends the form; click idles the looper, so a dialog for a refused
        // form is already up when this returns.
        d.click(login, R.id.reset_btn)
    }

    /**
     * Reads the title: the validation dialogs checked below put their text there.
     */
    private fun latestDialogTitle() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString()

    @Test
    fun emailSignInShowsTheAccountInTheHeaderAndSyncsTheNotebook() {
        val jwt = d.signUpElsewhere("bob@example.com", "secret123", "Bob", "Stone")
        // A graph saved before the app signs in, so the sign-in has a notebook to pull down.
        d.saveGraphElsewhere(jwt, "Parabola")
        val main = d.accountTab()
        val login = emailForm(main).get()
        submit(login, "bob@example.com", "secret123")
        d.waitUntil("the login screen to close") { login.isFinishing }
        val header = d.page(main).settingsHeaderView
        d.waitUntil("the header to show the account") { header.accountName.text.toString() == "Bob Stone" }
        assertEquals("bob@example.com", header.accountEmail.text.toString())
        assertEquals(main.getString(R.string.edit_profile), header.editProfileButton.text.toString())
        // The notebook database holds exactly the one saved graph once the sync is done.
        d.waitUntil("the notebook to sync") { d.notebookTitles() == listOf("Parabola") }
    }

    @Test
    fun emailSignUpFromTheModeSwitchCreatesTheAccountAndShowsIt() {
        val main = d.accountTab()
        val controller = emailForm(main)
        // On a screen opened from the header, the switch turns the same screen to sign-up, unlike
        // the screen in the next test, which is finished and replaced.
        d.click(controller.get(), R.id.login_switch_btn)
        val signUp = controller.get()
        assertEquals(main.getString(R.string.sign_up_for_dralaro), signUp.mainTitle.text.toString())
        // Sign-up shows its choices again, so the email form is opened a second time before the
        // name fields are typed.
        d.click(signUp, R.id.continue_with_email)
        d.type(signUp, R.id.firstname_et, "Ann")
        d.type(signUp, R.id.lastname_et, "Lee")
        // Eight characters with a digit, so this password passes the rule the refusal test below
        // exercises.
        submit(signUp, "ann@example.com", "secret12")
        d.waitUntil("the sign-up screen to close") { signUp.isFinishing }
        val header = d.page(main).settingsHeaderView
        d.waitUntil("the header to show the new account") { header.accountName.text.toString() == "Ann Lee" }
        // Signing in directly on the server proves the account was created there.
        assertTrue(d.signInElsewhere("ann@example.com", "secret12").has("jwt"))
    }

    @Test
    fun theModeSwitchOfAScreenOpenedForSignInOpensSignUp() {
        val main = d.accountTab()
        // Started directly rather than from the header; from this screen the switch below finishes
        // it and starts a new one.
        LoginActivity2021.start("Notebook", main, true, false, listOf(""))
        val signIn = d.next(main, LoginActivity2021::class.java)
        d.click(signIn, R.id.login_switch_btn)
        assertTrue(signIn.isFinishing)
        val signUp = d.next(signIn, LoginActivity2021::class.java)
        assertEquals(main.getString(R.string.sign_up_for_dralaro), signUp.mainTitle.text.toString())
    }

    @Test
    fun emptyEmailAndShortPasswordAreRefusedBeforeAnythingIsSent() {
        val main = d.accountTab()
        val login = emailForm(main).get()
        // Each refusal's dialog title is read right after the click with no wait, so these checks
        // happen on the device before any server call.
        submit(login, "", "secret123")
        assertEquals("Invalid email address.", latestDialogTitle())
        // Seven characters with a digit, then eight with none: both break the same rule.
        submit(login, "bob@example.com", "secret1")
        assertEquals("Password needs to be 8 characters with at least one digit.", latestDialogTitle())
        submit(login, "bob@example.com", "password")
        assertEquals("Password needs to be 8 characters with at least one digit.", latestDialogTitle())
        // Dismissing the last dialog must leave the form as it was, its spinner hidden and the
        // screen still open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        d.idle()
        assertEquals(View.INVISIBLE, login.progressBar.visibility)
        assertFalse(login.isFinishing)
    }

    @Test
    fun aWrongPasswordShowsTheServersAlertAndARetryFromTheSameFormSignsIn() {
        d.signUpElsewhere("bob@example.com", "secret123", "Bob", "Stone")
        val main = d.accountTab()
        val login = emailForm(main).get()
        // A wrong password for an existing account; the server's alert comes back as a toast.
        submit(login, "bob@example.com", "secret124")
        d.waitUntil("the server's alert") { ShadowToast.getTextOfLatestToast() == "Incorrect email or password." }
        // GONE after a server reply, while the form in the test above, which never sent, stays
        // INVISIBLE.
        assertEquals(View.GONE, login.progressBar.visibility)
        assertFalse(login.isFinishing)
        assertFalse(d.app.userAccountModel.isLoggedIn)
        // The retry is a touch on the window, which reaches the form through what the first try
        // laid over it.
        d.type(login, R.id.password_et, "secret123")
        d.tap(login, R.id.reset_btn)
        // The same activity now finishes, so the retry worked from the same form without reopening
        // it.
        d.waitUntil("the sign-in") { login.isFinishing && d.app.userAccountModel.isLoggedIn }
    }

    @Test
    fun forgotPasswordSendsTheResetRequestAndShowsItsReply() {
        d.signUpElsewhere("bob@example.com", "secret123", "Bob", "Stone")
        val main = d.accountTab()
        val login = emailForm(main).get()
        d.type(login, R.id.login_email_et, "bob@example.com")
        // Only the email is filled in; the reset request is sent without a password.
        d.click(login, R.id.login_reset_btn)
        // The toast names the typed address, showing the reply came for this account.
        d.waitUntil("the reset reply") {
            ShadowToast.getTextOfLatestToast() == "We sent an email to bob@example.com with a link to reset your password."
        }
    }
}
