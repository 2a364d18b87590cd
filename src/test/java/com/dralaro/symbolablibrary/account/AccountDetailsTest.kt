package com.dralaro.symbolablibrary.account

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.view.View
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageActivity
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import java.io.File

/** The header's "edit profile" and the account details screen it opens. */
@RunWith(RobolectricTestRunner::class)
class AccountDetailsTest {
    @get:Rule
    val standIn = StandIn()
    private val d = AccountTabDriver(standIn)

    private fun accountDetails(main: MainActivity): AccountDetailsActivity = d.editProfile(main, AccountDetailsActivity::class.java)

    @Test
    fun editProfileOpensLoginWhenSignedOutAndAccountDetailsWhenSignedIn() {
        d.signUpElsewhere("ann@example.com", "secret123", "Ann", "Lee")
        val main = d.accountTab()
        val header = d.page(main).settingsHeaderView
        assertEquals(main.getString(R.string.sign_in), header.editProfileButton.text.toString())
        header.editProfileButton.performClick()
        val login = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity2021::class.java.name, login.component!!.className)
        assertEquals("AccountDetails", login.getStringExtra("Login_Reason"))

        d.signIn(main, "ann@example.com", "secret123")
        val details = accountDetails(main)
        assertEquals("Ann", details.firstNameText.text.toString())
        assertEquals("Lee", details.lastNameText.text.toString())
        assertEquals("ann@example.com", details.emailText.text.toString())
    }

    @Test
    fun renameUpdatesTheServerAndTheHeader() {
        val (main, jwt) = d.signedInTab()
        val details = accountDetails(main)
        details.firstNameText.setText("Anna")
        details.lastNameText.setText("Berg")
        d.click(details, R.id.update_button)
        d.waitForDialog(details.getString(R.string.update_account_details_success))
        val info = d.userInfo(jwt)
        assertEquals("Anna", info["firstName"].asString)
        assertEquals("Berg", info["lastName"].asString)
        val header = d.page(main).settingsHeaderView
        d.waitUntil("the header to show the new name") { header.accountName.text.toString() == "Anna Berg" }
    }

    @Test
    fun changePhotoAsksForTheCameraCropsUploadsAndShowsTheAvatar() {
        val (main, jwt) = d.signedInTab()
        val details = accountDetails(main)
        details.avatarView.editButton.performClick()
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(details).lastRequestedPermission.requestedPermissions.toList())
        // The user allows the camera.
        shadowOf(d.app).grantPermissions(Manifest.permission.CAMERA)
        details.onRequestPermissionsResult(103, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        d.idle()
        val crop = shadowOf(details).nextStartedActivityForResult
        assertEquals(CropImageActivity::class.java.name, crop.intent.component!!.className)

        // The cropper's answer: the cropped picture it saved.
        val picture = File(details.cacheDir, "cropped.png")
        picture.outputStream().use {
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // It is read through the content resolver, as the cropper's own provider serves it.
        val uri = Uri.parse("content://com.dralaro.graphingcalculator.cropper/cropped.png")
        shadowOf(details.contentResolver).registerInputStream(uri, picture.inputStream())
        val whole = Rect(0, 0, 48, 48)
        val answer = CropImage.ActivityResult(uri, uri, null, floatArrayOf(0f, 0f, 48f, 0f, 48f, 48f, 0f, 48f), whole, 0, whole, 1)
        shadowOf(details).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, answer))
        d.waitUntil("the upload") { !d.userInfo(jwt)["avatarBase64"].isJsonNull }
        val avatar = details.avatarView
        d.waitUntil("the new avatar to show") { avatar.bitmapAvatar.drawable != null && avatar.stockAvatar.visibility == View.GONE }
        assertEquals(View.VISIBLE, avatar.bitmapAvatar.visibility)
        assertEquals(View.GONE, details.avatarProgress.visibility)
    }

    @Test
    fun changeEmailWithTheCurrentPasswordMovesTheSignInToTheNewAddress() {
        val (main, _) = d.signedInTab()
        val details = accountDetails(main)
        assertEquals(details.getString(R.string.change_email), details.updateEmailButton.text.toString())
        details.updateEmailButton.performClick()
        val screen = d.next(details, AddChangeEmailActivity::class.java)
        assertEquals(AddChangeEmailActivity.Mode.ChangeEmail, screen.currentMode)
        assertEquals("ann@example.com", screen.emailText.text.toString())
        screen.emailText.setText("anna@example.com")
        screen.confirmPassword.setText("secret123")
        d.click(screen, R.id.update_button)
        d.waitForDialog(screen.getString(R.string.change_email_success))
        d.pressDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(screen.isFinishing)
        assertTrue(d.signInElsewhere("anna@example.com", "secret123").has("jwt"))
    }
}
