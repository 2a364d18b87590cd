/*
 * The activity shows and edits the signed-in user's profile, using values read from Persistence
 * preferences. onCreate binds the views, gives each control a click listener and attaches or
 * reuses the avatar fragment. It also registers an ActivityRefresher for
 * "UserInfoChangedNotification", which onDestroy removes. The base class calls refreshContent from
 * every onResume, so the views bound in onCreate are refilled each time the screen comes forward.
 * Avatar selection leads to changeProfilePhoto, which either launches the cropper through
 * imageCropLauncher or asks for permissions; the permission result is forwarded on the UI thread.
 */
package com.dralaro.symbolablibrary.ui.activities.settings

import app.AppContextProvider
import app.TaggedAction
import app.accountsettings.AccountDetailsClickListener
import app.accountsettings.ActivityRefresher
import app.accountsettings.CropOptionsConfigurator
import app.accountsettings.ScrollElevationListener
import app.install.ActivityUtils
import app.tasks.DispatchRunnable
import app.tasks.TaskRunner
import callbacks.MultiCallback
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.models.IUserAccountModel
import com.dralaro.symbolablibrary.models.Persistence
import com.dralaro.symbolablibrary.models.UserAccountModel
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.fragments.AvatarViewFragment
import com.dralaro.symbolablibrary.ui.fragments.AvatarViewMode
import com.dralaro.symbolablibrary.ui.fragments.IAvatarViewHost
import com.dralaro.symbolablibrary.utils.MarshmallowPermissions
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.text.DateFormat

/**
 * Settings screen for name, email, login method, registration date and avatar. It is a Koin
 * component resolved from the global Koin context.
 */
class AccountDetailsActivity :
    BaseSettingsPageActivity(R.layout.activity_account_details, "AccountDetails"), IAvatarViewHost,
    KoinComponent {
    /**
     * Holds the same ActivityRefresher as listener once it is registered, and onDestroy treats a
     * non-null value as the sign that an observer must be removed. It stays null when the
     * application is not an AppContextProvider.
     */
    var userInfoListener: TaggedAction? = null
    lateinit var firstNameText: EditText
    lateinit var lastNameText: EditText
    lateinit var emailText: TextView
    lateinit var updateEmailButton: TextView
    lateinit var scroll: ScrollView
    lateinit var header: View
    lateinit var listener: ActivityRefresher
    lateinit var loginMethod: TextView
    lateinit var loginMethodLabel: View
    lateinit var registrationDateLabel: View
    lateinit var registrationDateText: TextView
    lateinit var avatarView: AvatarViewFragment
    lateinit var avatarProgress: View
    /**
     * Registered in a property initializer, so it is in place before the activity starts, as
     * registerForActivityResult requires; crop results go to the onActivityResult of a
     * MultiCallback built with 2 and this activity.
     */
    val imageCropLauncher = registerForActivityResult(CropImageContract(), MultiCallback(2, this)::onActivityResult)
    /**
     * Resolved at construction through getKoin(), so Koin must be started before this activity
     * is created.
     */
    val persistence: Persistence = get()

    /**
     * isEdit is ignored, so every avatar selection starts the same photo change flow.
     */
    override fun avatarSelected(isEdit: Boolean) {
        changeProfilePhoto()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The update, change-photo and update-email controls each get an
        // AccountDetailsClickListener with this activity and a different integer (0, 1, 2).
        findViewById<Button>(R.id.update_button).setOnClickListener(
            AccountDetailsClickListener(
                this,
                0
            )
        )
        findViewById<View>(R.id.change_profile_photo_button).setOnClickListener(
            AccountDetailsClickListener(
                this,
                1
            )
        )
        // The !! makes a missing view in the layout fail here in onCreate, rather than later in
        // refreshContent.
        firstNameText = findViewById<EditText>(R.id.first_name)!!
        lastNameText = findViewById<EditText>(R.id.last_name)!!
        emailText = findViewById<TextView>(R.id.email_et)!!
        updateEmailButton = findViewById<TextView>(R.id.update_email_button)
        scroll = findViewById<ScrollView>(R.id.scroll)
        header = findViewById<View>(R.id.header)
        // Every scroll change in the view tree is passed to a ScrollElevationListener that holds
        // this activity.
        scroll.getViewTreeObserver().addOnScrollChangedListener(
            ScrollElevationListener(
                this
            )
        )
        updateEmailButton.setOnClickListener(AccountDetailsClickListener(this, 2))
        loginMethod = findViewById<TextView>(R.id.login_method)!!
        loginMethodLabel = findViewById<View>(R.id.login_method_label)!!
        registrationDateText = findViewById<TextView>(R.id.registration_date)!!
        registrationDateLabel = findViewById<View>(R.id.registration_date_label)!!
        // The avatar fragment is added under the tag "AvatarView" on first creation; after
        // recreation the restored fragment with that tag is reused.
        val fm = supportFragmentManager
        val restoredAvatar = fm.findFragmentByTag("AvatarView") as? AvatarViewFragment
        // After recreation the FragmentManager has already restored the fragment, and adding a new
        // one here would put a second avatar view in the container.
        if (restoredAvatar != null) {
            this.avatarView = restoredAvatar
        } else {
            this.avatarView = AvatarViewFragment.newInstance(AvatarViewMode.Edit)
            val ft = fm.beginTransaction()
            ft.add(R.id.avatar_container, this.avatarView, "AvatarView")
            // commit is asynchronous, so the fragment is not attached until the transaction runs
            // after onCreate returns.
            ft.commit()
        }
        this.avatarProgress = findViewById<View>(R.id.avatar_progress)!!
        val app = application
        // When the application is not an AppContextProvider, no observer is registered and
        // userInfoListener stays null.
        if (app is AppContextProvider) {

            this.listener = ActivityRefresher(this)

            (app as ApplicationBase).eventListener.addObserver("UserInfoChangedNotification", this.listener)

            this.userInfoListener = listener
        }
    }


    override fun onDestroy() {
        // The observer is removed only if one was registered, and the field is cleared afterwards
        // so the same listener is not removed twice.
        if (this.userInfoListener != null) {
            val app = application
            if (app is AppContextProvider) {
                val eventListener = (app as ApplicationBase).eventListener
                eventListener?.removeObserver(this.userInfoListener!!)
            }
            this.userInfoListener = null
        }
        super.onDestroy()
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are handed to a DispatchRunnable built with 4 and run on the UI
        // thread; if findActivity returns null, nothing is dispatched.
        ActivityUtils.findActivity(this)?.runOnUiThread(
            DispatchRunnable(
                permissions,
                grantResults,
                this,
                4
            )
        )
    }

    /**
     * Reads all values from preferences on every resume, so edits saved elsewhere appear when the
     * user returns.
     */
    override fun refreshContent() {
        val app = application
        if (app !is AppContextProvider) return
        val firstName = persistence.getStringPreference("firstName")
        val lastName = persistence.getStringPreference("lastName")
        val email = persistence.getStringPreference("userEmail")
        val registrationDate = persistence.getDatePreference("registrationDate")
        if (registrationDate != null) {
            // The argument 2 is DateFormat.MEDIUM, and the date is formatted in the default
            // locale.
            val dateFormat = DateFormat.getDateInstance(2)
            val dateString = dateFormat.format(registrationDate)
            registrationDateText.text = dateString
        } else {
            registrationDateText.text = getString(R.string.no_date_available)
        }
        // The registration rows are always shown, with a fallback string when no date is stored.
        registrationDateLabel.visibility = View.VISIBLE
        registrationDateText.visibility = View.VISIBLE
        // The stored string must match an enum constant name exactly; for example, "Google" maps
        // to Google, while "google" makes valueOf throw, which is caught here, turns into null and
        // hides the login rows.
        val loginType: IUserAccountModel.LoginType? = try {
            val string = persistence.getStringPreference("loginType")
            if (string != null) {
                IUserAccountModel.LoginType.valueOf(string)
            } else null
        } catch (e: Exception) {
            null
        }
        if (loginType != null) {
            this.loginMethod.visibility = View.VISIBLE
            this.loginMethodLabel.visibility = View.VISIBLE
            // The when covers all four constants with no else, so adding a LoginType constant will
            // not compile until it gets a label here.
            this.loginMethod.text = when (loginType) {
                IUserAccountModel.LoginType.Email -> {
                    getString(R.string.email)
                }
                IUserAccountModel.LoginType.Facebook -> {
                    getString(R.string.facebook)
                }
                IUserAccountModel.LoginType.Office365 -> {
                    getString(R.string.office365)
                }
                IUserAccountModel.LoginType.Google -> {
                    getString(R.string.google)
                }
            }
        } else {
            this.loginMethod.visibility = View.GONE
            this.loginMethodLabel.visibility = View.GONE
        }
        this.firstNameText.setText(firstName)
        this.lastNameText.setText(lastName)
        this.emailText.text = email

        // The check is false unless userData and googleId are both non-null and googleId is not
        // blank. In that case the email is shown without an edit control, and the return skips the
        // email-button logic below.
        val userData = ((app as ApplicationBase).userAccountModel as UserAccountModel).userData
        if (userData?.googleId?.isNullOrBlank() == false) {
            this.emailText.visibility = View.VISIBLE
            this.updateEmailButton.visibility = View.GONE
            return
        }
        // The email is shown with a "change" label only when it is non-blank and userHasPassword
        // is stored as true (default false). Otherwise the email is hidden and the button offers
        // to add one.
        if (!email.isNullOrBlank() && persistence.getBooleanPreference("userHasPassword", false)) {
            this.emailText.visibility = View.VISIBLE
            this.updateEmailButton.text = getString(R.string.change_email)
        } else {
            this.emailText.visibility = View.GONE
            this.updateEmailButton.text = getString(R.string.add_email)
        }


    }

    /**
     * Logs the click first, then launches the cropper only if camera permission is already
     * granted.
     */
    fun changeProfilePhoto() {
        val app = application
        if (app is AppContextProvider)
            (app as ApplicationBase).networkClient.logActivity(
                LogActivityTypes.Registration, "EditAvatarClicked"
            )
        // The cropper needs camera access; otherwise explain or ask for it
        if (ContextCompat.checkSelfPermission(
                this,
                "android.permission.CAMERA"
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // The options start from CropImageOptions defaults and are adjusted in place by
            // CropOptionsConfigurator before launch.
            val cropOptions = CropImageContractOptions(null, CropImageOptions())
            CropOptionsConfigurator().invoke(cropOptions.cropImageOptions)
            this.imageCropLauncher.launch(cropOptions)
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                "android.permission.CAMERA"
            )
        ) {
            // The duration 1 is Toast.LENGTH_LONG. In this branch the permission is explained but
            // not requested again.
            Toast.makeText(this, R.string.allow_camera_permission, 1).show()
        } else {
            // Asks for the whole MarshmallowPermissions.permissions array under request code 103,
            // and the answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(
                this,
                MarshmallowPermissions.permissions, 103
            )
        }
    }

    /**
     * Can be called from any thread: the exception is recorded with Crashlytics, and the UI work
     * is posted through runOnUiThread as a TaskRunner built with 8.
     */
    fun handleError(e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
        ActivityUtils.findActivity(this)?.runOnUiThread(
            TaskRunner(
                8,
                this
            )
        )
    }

    companion object
}
