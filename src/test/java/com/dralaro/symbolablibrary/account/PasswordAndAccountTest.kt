/*
 * Covers the change password and account management screens reached from the account tab's menu
 * rows. Each test signs in through the app and acts on a screen. It then checks the effect on the
 * server directly, by signing in there or counting the account's notes. One test signs in without
 * a password by handing MultiCallback a profile object, and the password row then offers to add an
 * email and password instead. Confirm dialogs are pressed through pressDialog, and success dialogs
 * are awaited, since the server answers asynchronously.
 */
package com.dralaro.symbolablibrary.account

import android.content.DialogInterface
import callbacks.MultiCallback
import com.dralaro.graphingcalculator.R
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import com.dralaro.symbolablibrary.ui.activities.settings.AddChangeEmailActivity
import com.dralaro.symbolablibrary.ui.activities.settings.AccountManagementActivity
import com.dralaro.symbolablibrary.ui.activities.settings.ChangePasswordActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.StandIn

/** The menu's "change password" and "account management" rows and their screens. */
@RunWith(RobolectricTestRunner::class)
class PasswordAndAccountTest {
    @get:Rule
    val standIn = StandIn()
    private val d = AccountTabDriver(standIn)

    @Test
    fun changePasswordThenForgotPasswordFromTheSameScreen() {
        // The default account has a password, so the change password row opens
        // ChangePasswordActivity directly.
        val (main, _) = d.signedInTab()
        d.clickRow(main, "CHANGE_PASSWORD")
        val screen = d.next(main, ChangePasswordActivity::class.java)
        d.type(screen, R.id.current_password, "secret123")
        d.type(screen, R.id.new_password, "fresh4567")
        d.type(screen, R.id.confirm_password, "fresh4567")
        d.click(screen, R.id.update_button)
        d.waitForDialog(screen.getString(R.string.change_password_succeeded))
        // The new password signs in on the server, so the change reached it.
        assertTrue(d.signInElsewhere("ann@example.com", "fresh4567").has("jwt"))

        // The same screen stays open and sends the reset request for the signed-in account's
        // address.
        d.click(screen, R.id.forgot_password)
        d.waitUntil("the reset reply") {
            ShadowToast.getTextOfLatestToast() == "We sent an email to ann@example.com with a link to reset your password."
        }
    }

    @Test
    fun anAccountWithoutAPasswordIsOfferedToAddAnEmailAndPassword() {
        val main = d.accountTab()
        val login = d.editProfile(main, LoginActivity2021::class.java)
        // A profile object handed straight to MultiCallback, with the login screen as its target,
        // signs the app in with an account that has no password.
        MultiCallback(1, login).onCompleted(JSONObject("""{"id":"fb-2","first_name":"Fay","last_name":"Bee"}"""), null)
        d.waitUntil("the Facebook sign-in") { login.isFinishing && d.app.userAccountModel.userData != null }

        d.clickRow(main, "CHANGE_PASSWORD")
        // With no password on the account, the row shows this dialog instead of opening the
        // password screen.
        assertEquals(main.getString(R.string.associate_email), d.dialogMessage())
        d.pressDialog(DialogInterface.BUTTON_POSITIVE)
        val screen = d.next(main, AddChangeEmailActivity::class.java)
        // The positive button opens the email screen in AddEmailAndPassword mode, where a new
        // password and its confirmation are filled in but no current one.
        assertEquals(AddChangeEmailActivity.Mode.AddEmailAndPassword, screen.currentMode)
        screen.emailText.setText("fay@example.com")
        screen.newPassword.setText("fresh4567")
        screen.confirmPassword.setText("fresh4567")
        d.click(screen, R.id.update_button)
        d.waitForDialog(screen.getString(R.string.add_email_success))
        assertTrue(d.signInElsewhere("fay@example.com", "fresh4567").has("jwt"))
    }

    @Test
    fun differingNewPasswordsAreRefusedAndNothingIsSent() {
        val (main, _) = d.signedInTab()
        d.clickRow(main, "CHANGE_PASSWORD")
        val screen = d.next(main, ChangePasswordActivity::class.java)
        d.type(screen, R.id.current_password, "secret123")
        d.type(screen, R.id.new_password, "fresh4567")
        // The confirmation differs by one character, so the screen refuses the change.
        d.type(screen, R.id.confirm_password, "fresh4568")
        d.click(screen, R.id.update_button)
        d.waitForDialog(screen.getString(R.string.new_password_must_equal_repeat_password))
        // The old password still signs in on the server, so the password did not change.
        assertTrue(d.signInElsewhere("ann@example.com", "secret123").has("jwt"))
    }

    @Test
    fun clearNotebookAndDeleteAccountEachAfterConfirmingThenSignedOut() {
        val jwt = d.signUpElsewhere("ann@example.com", "secret123", "Ann", "Lee")
        d.saveGraphElsewhere(jwt, "Line")
        val main = d.accountTab()
        d.signIn(main, "ann@example.com", "secret123")
        d.clickRow(main, "ACCOUNT_MANAGEMENT")
        val screen = d.next(main, AccountManagementActivity::class.java)

        // Each destructive button asks first, and the action runs only after the positive button.
        d.click(screen, R.id.clear_notebook)
        assertEquals(screen.getString(R.string.are_you_sure_you_want_to_clear_notebook), d.dialogMessage())
        d.pressDialog(DialogInterface.BUTTON_POSITIVE)
        d.waitForDialog(screen.getString(R.string.clear_notebook_success))
        // The one saved graph is gone from the server.
        assertEquals(0, d.notebookOnServer(jwt))
        // Closes the success dialog, so the delete prompt is the next latest dialog read.
        d.pressDialog(DialogInterface.BUTTON_POSITIVE)

        d.click(screen, R.id.delete_account)
        assertEquals(screen.getString(R.string.delete_account_prompt), d.dialogMessage())
        d.pressDialog(DialogInterface.BUTTON_POSITIVE)
        d.waitForDialog(screen.getString(R.string.delete_account_success))
        // Closing the delete success dialog leaves the app signed out and the screen finishing, as
        // the next two lines check.
        d.pressDialog(DialogInterface.BUTTON_POSITIVE)
        assertFalse(d.app.userAccountModel.isLoggedIn)
        assertTrue(screen.isFinishing)
        val header = d.page(main).settingsHeaderView
        d.waitUntil("the header to be signed out") { header.editProfileButton.text.toString() == main.getString(R.string.sign_in) }
        // After the deletion the server refuses the account's sign-in with this alert.
        assertEquals("This account has been disabled.", d.signInElsewhere("ann@example.com", "secret123")["alert"].asString)
    }

    @Test
    fun aSubscribedAccountIsNotDeletedAndStaysSignedIn() {
        // Set on the server before the sign-in, so the app learns of the subscription from the
        // account it signs in to.
        d.server.setSubscribed("ann@example.com", true)
        val (main, _) = d.signedInTab()
        // The subscription flag arrives after the sign-in, so it is polled before the delete is
        // tried.
        d.waitUntil("the subscription to be known") { d.app.userAccountModel.isSubscribed }
        d.clickRow(main, "ACCOUNT_MANAGEMENT")
        val screen = d.next(main, AccountManagementActivity::class.java)
        d.click(screen, R.id.delete_account)
        // A subscribed account gets this refusal in place of the delete prompt, and the account
        // stays signed in and usable on the server.
        assertEquals(screen.getString(R.string.cannot_delete_account), d.dialogMessage())
        assertTrue(d.app.userAccountModel.isLoggedIn)
        assertTrue(d.signInElsewhere("ann@example.com", "secret123").has("jwt"))
    }
}
