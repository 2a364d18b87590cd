/*
 * Checks the account details screen end to end through AccountTabDriver. Each test makes an
 * account directly on the server and builds MainActivity on the account tab. It then signs in
 * through the login screen and opens the details screen from the header's edit profile button.
 * Results are read back from the screen and also from the server's user info for the account's
 * jwt, so a passing test shows an edit reached the server and came back to the header. Server
 * replies arrive off the main thread, so checks after a submit go through waitUntil or
 * waitForDialog rather than plain asserts.
 */
package com.dralaro.symbolablibrary.account

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.provider.MediaStore
import android.view.View
import com.canhub.cropper.CropImageActivity
import com.canhub.cropper.CropImageView
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.activities.MainActivity
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import com.dralaro.symbolablibrary.ui.activities.settings.AccountDetailsActivity
import com.dralaro.symbolablibrary.ui.activities.settings.AddChangeEmailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.StandIn

/** The header's "edit profile" and the account details screen it opens. */
@RunWith(RobolectricTestRunner::class)
class AccountDetailsTest {
    /**
     * Declared as a JUnit rule so it is set up around each test; the driver built below sends
     * every server call through it.
     */
    @get:Rule
    val standIn = StandIn()
    private val d = AccountTabDriver(standIn)

    /**
     * Only valid after a sign-in: editProfile checks that the started activity is
     * AccountDetailsActivity, and while signed out the same button starts the login screen
     * instead, as the first test shows.
     */
    private fun accountDetails(main: MainActivity): AccountDetailsActivity = d.editProfile(main, AccountDetailsActivity::class.java)

    @Test
    fun editProfileOpensLoginWhenSignedOutAndAccountDetailsWhenSignedIn() {
        // The account exists on the server only; the app has not signed in, so the header still
        // offers sign in.
        d.signUpElsewhere("ann@example.com", "secret123", "Ann", "Lee")
        val main = d.accountTab()
        val header = d.page(main).settingsHeaderView
        assertEquals(main.getString(R.string.sign_in), header.editProfileButton.text.toString())
        header.editProfileButton.performClick()
        // Only the intent and its reason extra are checked; the screen is not run. Reading
        // nextStartedActivity also takes this intent off the queue, so the signIn below finds its
        // own login intent next.
        val login = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity2021::class.java.name, login.component!!.className)
        assertEquals("AccountDetails", login.getStringExtra("Login_Reason"))

        // signIn presses the header button a second time, so a second login screen is started,
        // built and driven to a real sign-in.
        d.signIn(main, "ann@example.com", "secret123")
        val details = accountDetails(main)
        assertEquals("Ann", details.firstNameText.text.toString())
        assertEquals("Lee", details.lastNameText.text.toString())
        assertEquals("ann@example.com", details.emailText.text.toString())
    }

    @Test
    fun renameUpdatesTheServerAndTheHeader() {
        // The jwt is the one the direct signup returned; it is used below to read the account back
        // from the server.
        val (main, jwt) = d.signedInTab()
        val details = accountDetails(main)
        details.firstNameText.setText("Anna")
        details.lastNameText.setText("Berg")
        d.click(details, R.id.update_button)
        d.waitForDialog(details.getString(R.string.update_account_details_success))
        // Checks the rename on the server, apart from what the screen shows.
        val info = d.userInfo(jwt)
        assertEquals("Anna", info["firstName"].asString)
        assertEquals("Berg", info["lastName"].asString)
        val header = d.page(main).settingsHeaderView
        // The header in MainActivity updates after the dialog, so it is polled; its text is the
        // first and last name joined by one space.
        d.waitUntil("the header to show the new name") { header.accountName.text.toString() == "Anna Berg" }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pictures: the camera's, the crop and the decoded upload
    fun changePhotoAsksForTheCameraCropsUploadsAndShowsTheAvatar() {
        val (main, jwt) = d.signedInTab()
        val details = accountDetails(main)
        details.avatarView.editButton.performClick()
        // Only the camera permission is asked for at this point, before any picture is taken.
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(details).lastRequestedPermission.requestedPermissions.toList())
        // The user allows the camera.
        shadowOf(d.app).grantPermissions(Manifest.permission.CAMERA)
        // The grant alone does not reach the activity; this call hands it the result the system
        // would send back.
        details.onRequestPermissionsResult(103, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        d.idle()
        // The granted camera leads the screen to start the cropper for a result; its intent is
        // kept to build the cropper now and to return the cropper's result later.
        val crop = shadowOf(details).nextStartedActivityForResult
        assertEquals(CropImageActivity::class.java.name, crop.intent.component!!.className)

        // The crop screen as Android starts it: the user takes a picture with the camera and crops it.
        // Robolectric has no GPU (EGL) to tell the cropper its largest texture: it gets the cropper's default.
        Class.forName("com.canhub.cropper.BitmapUtils").getDeclaredField("mMaxTextureSize").apply { isAccessible = true }.setInt(null, 2048)
        // Built from the exact intent the details screen sent, so the cropper sees the same
        // options.
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
        assertEquals(details.getString(com.canhub.cropper.R.string.pick_image_camera), d.latestDialog().listView.adapter.getItem(0))
        // Choosing the first item, the camera, makes the cropper start a camera intent whose
        // EXTRA_OUTPUT is the uri read below.
        d.latestDialog().listView.performItemClick(null, 0, 0)
        val camera = shadowOf(cropper).nextStartedActivityForResult.intent
        // Plays the camera's part by writing a 48 by 48 red PNG to that uri; the file must exist
        // before the result is delivered.
        cropper.contentResolver.openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use {
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        shadowOf(cropper).receiveResult(camera, Activity.RESULT_OK, null)
        val image = cropper.findViewById<CropImageView>(com.canhub.cropper.R.id.cropImageView)
        // The picture loads asynchronously, and cropping before wholeImageRect is set would have
        // nothing to crop.
        d.waitUntil("the picture in the crop screen") { image.wholeImageRect != null }
        shadowOf(cropper).clickMenuItem(com.canhub.cropper.R.id.crop_image_menu_crop)
        d.waitUntil("the crop") { cropper.isFinishing }
        // Hands the cropper's own result code and intent back to the details screen, as Android
        // does when the cropper finishes.
        shadowOf(details).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        // The upload shows up as a non-null avatarBase64 in the server's user info.
        d.waitUntil("the upload") { !d.userInfo(jwt)["avatarBase64"].isJsonNull }
        val avatar = details.avatarView
        // Both are needed: the bitmap view has a drawable and the stock avatar is hidden.
        d.waitUntil("the new avatar to show") { avatar.bitmapAvatar.drawable != null && avatar.stockAvatar.visibility == View.GONE }
        assertEquals(View.VISIBLE, avatar.bitmapAvatar.visibility)
        assertEquals(View.GONE, details.avatarProgress.visibility)
    }

    @Test
    fun changeEmailWithTheCurrentPasswordMovesTheSignInToTheNewAddress() {
        val (main, _) = d.signedInTab()
        val details = accountDetails(main)
        // Signed in with an email account, the button reads change email, and the screen it opens
        // is in ChangeEmail mode.
        assertEquals(details.getString(R.string.change_email), details.updateEmailButton.text.toString())
        details.updateEmailButton.performClick()
        val screen = d.next(details, AddChangeEmailActivity::class.java)
        assertEquals(AddChangeEmailActivity.Mode.ChangeEmail, screen.currentMode)
        // The screen starts filled with the account's current address.
        assertEquals("ann@example.com", screen.emailText.text.toString())
        screen.emailText.setText("anna@example.com")
        screen.confirmPassword.setText("secret123")
        d.click(screen, R.id.update_button)
        d.waitForDialog(screen.getString(R.string.change_email_success))
        d.pressDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(screen.isFinishing)
        // The new address with the unchanged password signs in on the server, so the change moved
        // the sign-in and kept the password.
        assertTrue(d.signInElsewhere("anna@example.com", "secret123").has("jwt"))
    }
}

