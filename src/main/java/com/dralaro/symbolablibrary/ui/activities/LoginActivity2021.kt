/*
 * Runs the sign-in and sign-up screen. onCreate reads the mode, reason and source details from the
 * launching intent, sets the wording for either mode, and wires the email, Google, Facebook and
 * Microsoft buttons. Each button hands its credential to the application's network client along
 * with the shared loginOrSignupResponse listener. Microsoft sign-in runs through AppAuth in a
 * custom tab; onActivityResult relaunches this screen with the result, and the next onCreate
 * trades the code for a session. Switching modes rewrites the intent and recreates the activity,
 * so any state that must survive lives in the extras written by start.
 */
package com.dralaro.symbolablibrary.ui.activities

import app.dispatch.DispatchRunnable
import app.install.ActivityUtils
import app.login.ui.FacebookLoginCallback
import app.login.ui.LoginListener
import app.login.ui.ProgressBarRunnable
import app.tasks.BackHandler
import android.app.AlertDialog
import android.content.Context
import app.AppContextProvider
import android.widget.Toast
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.text.HtmlCompat
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.symbolablibrary.BuildConfig
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.interfaces.IApplication
import com.dralaro.symbolablibrary.models.IUserAccountModel
import com.dralaro.symbolablibrary.models.Persistence
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.networking.RegistrationFunnelEvents
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.views.Server
import com.dralaro.symbolablibrary.utils.LanguageSensitiveActivity
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues

class LoginActivity2021 : LanguageSensitiveActivity() {
    /**
     * Shown by login and resetPassword before a network call, and hidden again when a validation
     * dialog is dismissed.
     */
    lateinit var progressBar: View
    private lateinit var signInTV: TextView
    private lateinit var signInTV2: TextView
    private lateinit var loginEmailEt: EditText
    /**
     * The name fields and their labels are looked up with a nullable type, so every use goes
     * through a safe call. They are made visible only in sign-up mode.
     */
    private var firstNameEt : EditText? = null
    private var firstNameTv : TextView? = null
    private var lastNameEt : EditText? = null
    private var lastNameTv : TextView? = null
    private lateinit var passwordEt: EditText
    private var bottomLayout: LinearLayout? = null
    private lateinit var createAccBtn: Button
    private lateinit var loginSwitchBtn: Button
    private lateinit var loginSwitchBtn2: Button
    /**
     * Created once in onCreate and passed to every network login call, so email, Google and
     * Microsoft results all report through this one listener.
     */
    lateinit var loginOrSignupResponse: LoginListener
    /**
     * When true, onCreate forces signUpMode off, and switchLoginMode starts a fresh sign-up screen
     * instead of toggling in place.
     */
    var signInMode: Boolean = false
    private var signUpMode: Boolean = false
    private lateinit var callbackManager: CallbackManager
    /**
     * Taken from the Login_Reason extra and sent with every logged event and network login call.
     */
    var reason: String = ""
    private var loginSubject: String? = null
    private var loginTopic: String? = null
    private var loginSubtopic: String? = null
    private lateinit var loginSourcePath: List<String>
    private var includeFeatureList: Boolean = true
    lateinit var mainTitle: TextView
    private lateinit var mainTitle2: TextView
    private lateinit var signInWithEmailTitle: TextView
    /**
     * Assigned near the end of onCreate, before any click can run; the Microsoft click handler
     * reads it with a non-null assertion.
     */
    private var authConfig: AuthorizationServiceConfiguration? = null
    /**
     * Created in onCreate and disposed in onDestroy. It turns the authorization request into a
     * custom-tab intent.
     */
    private lateinit var microsoftAuthorizationService: AuthorizationService
    private lateinit var officeLogin: Button
    private lateinit var googleLogin: Button
    private lateinit var continueWithFacebook: Button
    private lateinit var continueWithEmailButton: Button
    /**
     * Looked up in onResume, not onCreate, so showLoginOptions changes neither container until the
     * first onResume has run.
     */
    var loginWithEmailContainer: View? = null
    private var loginOptionsContainer: View? = null
    lateinit var app: IApplication
    val logTag = "Login"
    /**
     * Fetched on first use, which here is onStop.
     */
    val persistence: Persistence by lazy { Persistence.getInstance(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        app = application as IApplication

        val extras = intent.extras
        if (extras != null) {
            if (extras.containsKey("Login_Reason")) {
                // A null value under the key still leaves reason as "", so the logged reason is
                // never null.
                reason = extras.getString("Login_Reason") ?: ""
            }
            if (extras.containsKey("SignInMode")) {
                signInMode = extras.getBoolean("SignInMode")
            }
            if (extras.containsKey("SignUpMode")) {
                signUpMode = extras.getBoolean("SignUpMode")
            }
            loginSubject = extras.getString("LOGIN_SUBJECT")
            loginTopic = extras.getString("LOGIN_TOPIC")
            loginSubtopic = extras.getString("LOGIN_SUBTOPIC")
            includeFeatureList = extras.getBoolean("LOGIN_INCLUDE_FEATURE_LIST", true)
        }

        // Falls back to an empty list when the LOGIN_SOURCE array is absent, so the registration
        // event calls always get a list.
        loginSourcePath = intent.extras?.getStringArray("LOGIN_SOURCE")?.asList() ?: emptyList()

        // Sign-in mode wins when the caller set both flags. Every later check of signUpMode sees
        // the result of this override.
        if (signInMode) {
            signUpMode = false
        }

        // The activity log gets show_signup only when signUpMode is still true after the override
        // above.
        var eventName = "show_signup"
        if (!signUpMode) {
            eventName = "show_signin"
        }
        (app as ApplicationBase).networkClient.logActivity(LogActivityTypes.Registration, eventName, reason)

        loginOrSignupResponse = LoginListener(this)

        // AppAuth rebuilds the response or the exception from the intent extras. Both are null on
        // a plain launch, so neither branch below runs then.
        val authResponse: AuthorizationResponse? = AuthorizationResponse.fromIntent(intent)
        val authException: AuthorizationException? = AuthorizationException.fromIntent(intent)

        if(signUpMode) {
            setContentView(R.layout.activity_login_signup_2021)
        } else {
            setContentView(R.layout.activity_login_signup_2021)
        }

        // A lookup with a non-null assertion throws at startup if the layout lacks that view.
        // Views fetched into nullable types (the name fields, bottom layout and reset button) may
        // be missing.
        progressBar = findViewById<View>(R.id.progress_bar)!!

        // Finish the Office 365 sign-in when the activity was opened with an authorization result
        val authorizationCode = authResponse?.authorizationCode
        // The server needs the verifier from the original request, which the response carries,
        // together with the code to redeem it.
        val codeVerifier = authResponse?.request?.codeVerifier
        if (authorizationCode != null && codeVerifier != null) {
            runOnUiThread(ProgressBarRunnable(this, 0))

            val code = hashMapOf<String, String>()
            code["code"] = authorizationCode
            code["code_verifier"] = codeVerifier
            // The value matches the redirect URI given to AuthorizationRequest.Builder in the
            // Microsoft click handler.
            code["redirectUrl"] = "example-mobile://auth"

            val response = loginOrSignupResponse

            (app as ApplicationBase).networkClient.also{
                // Sends the code map to the production server's Microsoft endpoint, with the
                // client's language code as the lang query parameter. The outcome reaches
                // loginOrSignupResponse.
                it.executeLogin(Server.Production.url + "/microsoftMobileAuth2?lang=" + it.languageCode, code, response, IUserAccountModel.LoginType.Office365, reason, false)
            }
        } else if (authException != null) {
            // The dispatched display, the stack trace and the Crashlytics record all happen only
            // when the exception has a localized message.
            val msg = authException.localizedMessage
            if (msg != null) {
                ActivityUtils.findActivity(this@LoginActivity2021)?.runOnUiThread(DispatchRunnable(7, this@LoginActivity2021, msg))
                authException.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(authException)
            }
        }

        signInTV = findViewById<TextView>(R.id.login_1_tv)!!
        signInTV2 = findViewById<TextView>(R.id.login_1_tv2)!!
        loginEmailEt = findViewById<EditText>(R.id.login_email_et)!!
        firstNameEt = findViewById(R.id.firstname_et)
        firstNameTv = findViewById(R.id.firstname_tv)
        lastNameEt = findViewById(R.id.lastname_et)
        lastNameTv = findViewById(R.id.lastname_tv)
        passwordEt = findViewById<EditText>(R.id.password_et)!!
        val passLayout : LinearLayout = findViewById<LinearLayout>(R.id.login_pass_layout)!!
        bottomLayout = findViewById(R.id.login_bottom_layout)
        createAccBtn = findViewById<Button>(R.id.reset_btn)!!
        loginSwitchBtn = findViewById<Button>(R.id.login_switch_btn)!!
        loginSwitchBtn2 = findViewById<Button>(R.id.login_switch_btn2)!!
        val resetBtn : Button? = findViewById(R.id.login_reset_btn)

        officeLogin = findViewById<Button>(R.id.office_login_btn)!!
        googleLogin = findViewById<Button>(R.id.continue_with_google)!!
        continueWithFacebook = findViewById<Button>(R.id.continue_with_facebook)!!
        continueWithEmailButton = findViewById<Button>(R.id.continue_with_email)!!

        // The same four buttons serve both modes; only their labels change, to continue wording
        // for sign-up and sign-in wording otherwise.
        if (signUpMode) {
            officeLogin.setText(R.string.continue_with_office)
            googleLogin.setText(R.string.continue_with_google)
            continueWithFacebook.setText(R.string.continue_with_facebook)
            continueWithEmailButton.setText(R.string.continue_with_email)
        } else {
            officeLogin.setText(R.string.sign_in_with_office)
            googleLogin.setText(R.string.sign_in_with_google)
            continueWithFacebook.setText(R.string.sign_in_with_facebook)
            continueWithEmailButton.setText(R.string.sign_in_with_email)

        }

        // Posting to the main looper runs showLoginOptions after the current click has been
        // handled, swapping the options list for the email form.
        continueWithEmailButton.setOnClickListener {
            Handler(Looper.getMainLooper()).post {
                showLoginOptions(true)
            }
        }

        signInWithEmailTitle = findViewById<TextView>(R.id.sign_in_with_email_title)!!

        mainTitle = findViewById<View>(R.id.main_title) as TextView
        mainTitle2 = findViewById<View>(R.id.main_title2) as TextView

        val oldTermsConditions = findViewById<View>(R.id.old_terms_conditions)
        val fullTosText = findViewById<TextView>(R.id.full_tos_text)
        // Any selected language other than en gets separate terms and privacy links, while English
        // gets one legal paragraph. LinkMovementMethod makes the HTML links in either version
        // tappable.
        if (app.language.getSelectedLanguage(this) != "en") {
            oldTermsConditions.visibility = View.VISIBLE
            fullTosText.visibility = View.GONE
            findViewById<TextView>(R.id.terms_conditions)?.text = HtmlCompat.fromHtml(getString(R.string.terms_and_conditions), 0)
            findViewById<TextView>(R.id.terms_conditions)?.movementMethod = LinkMovementMethod.getInstance()
            findViewById<TextView>(R.id.privacy_policy)?.text = HtmlCompat.fromHtml(getString(R.string.privacy_policy), 0)
            findViewById<TextView>(R.id.privacy_policy)?.movementMethod = LinkMovementMethod.getInstance()
        } else {
            oldTermsConditions.visibility = View.GONE
            fullTosText.visibility = View.VISIBLE
            fullTosText.text = HtmlCompat.fromHtml(getString(R.string.tos_legal_signup), 0)
            fullTosText.movementMethod = LinkMovementMethod.getInstance()

        }

        officeLogin.setOnClickListener {
            // Night mode is read when the button is tapped, before posting. In dark mode the
            // select_account prompt makes the Microsoft page ask which account to use.
            val uiModeFlags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            Handler(Looper.getMainLooper()).post {
                // Requests an authorization code with the openid and email scopes. The redirect
                // URI must equal the one sent with the code in onCreate.
                val builder = AuthorizationRequest.Builder(
                        authConfig!!,
                        BuildConfig.MICROSOFT_CLIENT_ID,
                        ResponseTypeValues.CODE,
                        Uri.parse("example-mobile://auth")
                ).setScopes("openid email")

                if (uiModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                    builder.setPrompt("select_account")
                }
                val microsoftAuthorizationRequest = builder.build()

                val customTabsIntent: CustomTabsIntent = CustomTabsIntent.Builder().build()
                val authIntent: Intent = microsoftAuthorizationService.getAuthorizationRequestIntent(microsoftAuthorizationRequest, customTabsIntent)
                // Request code 0 is the one onActivityResult answers by relaunching this screen
                // with the AppAuth result.
                startActivityForResult(authIntent, 0)
            }
        }

        googleLogin.setOnClickListener {
            val handler = Handler(Looper.getMainLooper())
            handler.post {

                // The funnel event is logged before the Google screen opens, so it is recorded
                // even if the user then cancels.
                val googleLoginEvent : RegistrationFunnelEvents = if (signUpMode) {
                    RegistrationFunnelEvents.SignupGoogle
                } else  {
                    RegistrationFunnelEvents.SignInGoogle
                }
                (app as ApplicationBase).networkClient.logRegistrationEvent(googleLoginEvent, loginSourcePath, reason, loginSubject, loginTopic, loginSubtopic, null)

                // Request code 42 is the one onActivityResult reads back as a Google sign-in.
                startActivityForResult(createGoogleSignInClient().signInIntent, 42)
            }
        }

        // Sign-up mode shows the name fields and hides the bottom layout, keeping its space.
        // Sign-in mode shows the bottom layout and removes the name fields from the layout.
        if (signUpMode) {
            bottomLayout?.visibility = View.INVISIBLE
            signInTV.text = getString(R.string.have_account)
            signInTV2.text = getString(R.string.have_account)
            createAccBtn.text = getString(R.string.create_account)
            loginSwitchBtn.text = getString(R.string.sign_in)
            loginSwitchBtn2.text = getString(R.string.sign_in)
            mainTitle.text = getString(R.string.sign_up_for_dralaro)
            mainTitle2.text = getString(R.string.sign_up_for_dralaro)
            signInWithEmailTitle.text = getString(R.string.sign_up_with_email)
            firstNameEt?.visibility = View.VISIBLE
            firstNameTv?.visibility = View.VISIBLE
            lastNameEt?.visibility = View.VISIBLE
            lastNameTv?.visibility = View.VISIBLE

        } else {
            bottomLayout?.visibility = View.VISIBLE
            signInTV.text = getString(R.string.dont_have_an_account)
            signInTV2.text = getString(R.string.dont_have_an_account)
            createAccBtn.text = getString(R.string.login)
            loginSwitchBtn.text = getString(R.string.create_account)
            loginSwitchBtn2.text = getString(R.string.create_account)
            mainTitle.text = getString(R.string.sign_in_to_dralaro_title)
            mainTitle2.text = getString(R.string.sign_in_to_dralaro_title)
            signInWithEmailTitle.text = getString(R.string.sign_in_with_email)
            firstNameEt?.visibility = View.GONE
            firstNameTv?.visibility = View.GONE
            lastNameEt?.visibility = View.GONE
            lastNameTv?.visibility = View.GONE
        }

        // Created before the Facebook button can be clicked and before the callback below is
        // registered. onActivityResult forwards every result to it.
        callbackManager = CallbackManager.Factory.create()

        // Asks only for the email permission. The result comes back through onActivityResult to
        // callbackManager, then to FacebookLoginCallback.
        continueWithFacebook.setOnClickListener {
            val facebookLoginEvent : RegistrationFunnelEvents = if (signUpMode) {
                RegistrationFunnelEvents.SignupFacebook
            } else  {
                RegistrationFunnelEvents.SignInFacebook
            }
            (app as ApplicationBase).networkClient.logRegistrationEvent(facebookLoginEvent, loginSourcePath, reason, loginSubject, loginTopic, loginSubtopic, null)
            Log.d(logTag, "Facebook login button clicked")
            if (signUpMode) {
                LoginManager.getInstance().logInWithReadPermissions(this, listOf("email"))
            } else {
                LoginManager.getInstance().logInWithReadPermissions(this, listOf("email"))
            }
        }

        // This is registered once per activity instance. recreate() builds a new instance, which
        // registers its own callback with a fresh CallbackManager. Without a Facebook app set up
        // (its id in the manifest) the SDK is not initialised and LoginManager would throw.
        if (FacebookSdk.isInitialized()) LoginManager.getInstance().registerCallback(callbackManager, FacebookLoginCallback(this))

        // Whatever its label (create_account in sign-up, login in sign-in), this button always
        // runs login, which reads signUpMode to choose the request.
        createAccBtn.setOnClickListener {
            login()
        }

        // Both switch buttons do the same thing, and their labels are set together above.
        loginSwitchBtn.setOnClickListener {
            switchLoginMode()
        }

        loginSwitchBtn2.setOnClickListener {
            switchLoginMode()
        }

        resetBtn?.setOnClickListener {
            resetPassword()
        }


        // btnBack returns from the email form to the options list and hides the keyboard. btnBack2
        // takes the normal back path, which the dispatcher callback registered at the end of
        // onCreate handles.
        findViewById<View>(R.id.btnBack).setOnClickListener {
            showLoginOptions(false)
        }

        findViewById<View>(R.id.btnBack2).setOnClickListener {
            onBackPressed()
        }

        // Authorization and token endpoints of Microsoft's common endpoint. The two nulls leave
        // the registration and end-session endpoints unset.
        authConfig = AuthorizationServiceConfiguration(
                Uri.parse("https://login.microsoftonline.com/common/oauth2/v2.0/authorize"),
                Uri.parse("https://login.microsoftonline.com/common/oauth2/v2.0/accessToken"),
                null,
                null)
        microsoftAuthorizationService = AuthorizationService(this)

        // Logged once per onCreate, so each recreate from switchLoginMode logs the screen again
        // for the new mode.
        val signUpEvent = if (signUpMode) {
            RegistrationFunnelEvents.ShowSignUp
        } else {
            RegistrationFunnelEvents.ShowSignIn
        }
        (app as ApplicationBase).networkClient.logRegistrationEvent(signUpEvent, loginSourcePath, reason, loginSubject, loginTopic, loginSubtopic, null)

        // Registering with this activity as lifecycle owner removes the callback when the activity
        // is destroyed.
        onBackPressedDispatcher.addCallback(this, BackHandler(this, 6))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the service created in onCreate. Nothing uses it after this point.
        microsoftAuthorizationService.dispose()
    }

    /** Google's sign-in screen, asking for the account's email and the id token the server checks. */
    private fun createGoogleSignInClient(): GoogleSignInClient =
        GoogleSignIn.getClient(this, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(BuildConfig.GOOGLE_SERVER_CLIENT_ID).requestEmail().build())

    /**
     * The sign-in screens answer here: Facebook's through callbackManager (FacebookLoginCallback),
     * Google's (42) with the account whose id token goes to loginWithGoogle, and AppAuth's (0) by
     * relaunching this screen with the answer added to its extras, which onCreate reads.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the Facebook callback manager whatever its request code, before the
        // Google and AppAuth checks below.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 42) {
            // takeIf keeps only a successful task. A cancelled or failed Google sign-in, or an
            // account without an id token, leaves idToken null, and nothing further happens.
            val idToken = GoogleSignIn.getSignedInAccountFromIntent(data).takeIf { it.isSuccessful }?.result?.idToken
            if (idToken != null) {
                runOnUiThread(ProgressBarRunnable(this, 0))
                (app as ApplicationBase).networkClient.loginWithGoogle(idToken, reason, loginOrSignupResponse)
            }
        } else if (requestCode == 0 && data != null) {
            // Copying the current intent keeps the mode, reason and source extras, and adding the
            // AppAuth data lets the new instance's onCreate find the response or exception.
            startActivity(Intent(intent).putExtras(data))
            finish()
        }
    }

    override fun onResume() {
        super.onResume()

        // Both containers are read again on every resume, so showLoginOptions uses the views of
        // the current layout.
        loginWithEmailContainer = findViewById(R.id.login_with_email_container)
        loginOptionsContainer = findViewById(R.id.login_options_container)

        val featureListBox = findViewById<ViewGroup?>(R.id.signup_feature_list_box)
        if (featureListBox != null) {

            // Stops before the feature list is cleared or filled when the application is not an
            // IApplication.
            if (application !is IApplication) return
            // Cleared first, so repeated resumes do not stack duplicate rows.
            featureListBox.removeAllViews()

            // Only sign-up with the feature list enabled shows rows: the two strings listed, one
            // inflated TextView each.
            if (includeFeatureList && signUpMode) {
                for (id in listOf(R.string.unlimited_math_steps, R.string.solve_any_math_problems_from_algebra)) {
                    val viewTxt = layoutInflater.inflate(R.layout.feature_text_view_subscriptions, featureListBox, false) as TextView
                    viewTxt.setText(id)
                    featureListBox.addView(viewTxt)
                }
            }
        }
    }

    private fun login() {
        // The local name shadows the activity's layoutInflater. Inside the dialog lambdas it
        // refers to this overlay view, which the OK buttons remove from its parent.
        val layoutInflater = layoutInflater.inflate(R.layout.loading_overlay, null, false)
        addContentView(layoutInflater, ViewGroup.LayoutParams.MATCH_PARENT.let { ViewGroup.LayoutParams(it, it) })

        progressBar.visibility = View.VISIBLE
        val password : String = passwordEt.text.toString().trim()
        val firstName : String = firstNameEt?.text.toString().trim()
        val lastName : String = lastNameEt?.text.toString().trim()
        val email : String = loginEmailEt.text.toString().trim()

        val regex = "^[\\w-+]+(\\.[\\w-+]+)*@(?:[\\w-]+\\.)+[a-zA-Z]{2,7}$".toRegex()

        if (!regex.matches(email)) {
            // The error texts are fixed per language code, with English for any other language.
            val errorEmail = when (app.language.getSelectedLanguage(this)) {
                "fr" -> "Adresse e-mail non valide."
                "id" -> "Alamat email tidak sah."
                "it" -> "Indirizzo e-mail non valido."
                "es" -> "Dirección de correo electrónico no válida."
                "pt" -> "Email inválido."
                else -> "Invalid email address."
            }
            val wrongPasswordDialog = AlertDialog.Builder(this@LoginActivity2021, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                    .setTitle(errorEmail.toString())
                    .setPositiveButton(getString(R.string.ok_confirmation)) { _, _ -> progressBar.visibility = View.INVISIBLE; (layoutInflater.parent as? ViewGroup)?.removeView(layoutInflater); Unit }
                    .create()
            wrongPasswordDialog.show()
            Log.v(logTag, "Invalid email")
            return
        }

        // An empty password in sign-in mode is sent as a reset request and skips the password
        // rule. In sign-up mode an empty password falls through to the rule and fails it.
        val tryReset = password.isEmpty();
        if (tryReset && !signUpMode) {
            (app as ApplicationBase).networkClient.loginOrSignupWithEmail(email, password, firstName, lastName, signUpMode, tryReset, loginOrSignupResponse, reason)
        } else {
            // The lookahead needs a digit anywhere and .{8,} needs at least 8 characters. abcdefg1
            // passes, abcdefgh fails for lack of a digit, and abc1 fails for length.
            val regex2 = "^(?=.*[0-9]).{8,}$".toRegex()

            if (!regex2.containsMatchIn(password)) {
                val errorPassword = when (app.language.getSelectedLanguage(this)) {
                    "fr" -> "Votre mot de passe doit comporter 8 caractères et contenir au moins 1 chiffre."
                    "id" -> "Gunakan kata sandi yang mengandung 8 karakter dengan sekurang-kurangnya 1 digit."
                    "it" -> "La password deve contenere almeno 8 caratteri con un numero."
                    "es" -> "La contraseña debe contener 8 caracteres con al menos 1 dígito."
                    "pt" -> "Sua senha deve ter 8 caracteres contendo pelo menos um número."
                    else -> "Password needs to be 8 characters with at least one digit."
                }
                val wrongPasswordDialog = AlertDialog.Builder(this@LoginActivity2021, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                        .setTitle(errorPassword.toString())
                        .setPositiveButton(getString(R.string.ok_confirmation)) { _, _ -> progressBar.visibility = View.INVISIBLE; (layoutInflater.parent as? ViewGroup)?.removeView(layoutInflater); Unit }
                        .create()
                wrongPasswordDialog.show()
                return
            }
            (app as ApplicationBase).networkClient.loginOrSignupWithEmail(email, password, firstName, lastName, signUpMode, tryReset, loginOrSignupResponse, reason)
        }
    }

    /**
     * signInMode is cleared first, so the screen started by launchAndFinish no longer forces
     * sign-in. In the other branch the toggled mode is logged and written to the intent before
     * recreating.
     */
    private fun switchLoginMode() {
        if (signInMode) {
            signInMode = false
            // Starts a fresh screen in sign-up mode, since signInMode is now false, and closes
            // this one.
            launchAndFinish(true)
        } else {
            signUpMode = !signUpMode
            val newLoginEvent : RegistrationFunnelEvents =
                when (signUpMode) {
                    // Becoming sign-up logs CreateAccount; returning to sign-in logs ClickSignIn.
                    true -> RegistrationFunnelEvents.CreateAccount
                    false -> RegistrationFunnelEvents.ClickSignIn
                }
            (app as ApplicationBase).networkClient.logRegistrationEvent(newLoginEvent, loginSourcePath, reason, loginSubject, loginTopic, loginSubtopic, null)
            // onCreate reads the mode from the intent, so the new instance must find it there.
            intent.putExtra("SignUpMode", signUpMode)
            recreate()
        }
    }

    /**
     * Sends the trimmed email with an empty password and empty names and tryReset true, the same
     * request login makes for an empty sign-in password.
     */
    private fun resetPassword() {
        layoutInflater.inflate(R.layout.loading_overlay, null, false)
        progressBar.visibility = View.VISIBLE
        val email : String = loginEmailEt.text.toString().trim()
        (app as ApplicationBase).networkClient.loginOrSignupWithEmail(email, "", "", "", signUpMode, true, loginOrSignupResponse, reason)
    }

    /**
     * Passes all the current state to start so the new instance rebuilds it from its intent;
     * finish keeps this instance off the back stack.
     */
    private fun launchAndFinish(signUp:Boolean) {
        LoginActivity2021.start(reason, this, signInMode, signUp, loginSourcePath, loginSubject, loginTopic, loginSubtopic, includeFeatureList)
        finish()
    }

    /**
     * Runs on every stop, including going to the background and the relaunches from
     * onActivityResult and launchAndFinish. It writes canceled only when loginStatus is unset or
     * empty, and leaves any non-empty status in place.
     */
    override fun onStop() {
        super.onStop()
        val loginStatus = persistence.getStringPreference("loginStatus")
        if (loginStatus == null || loginStatus.isEmpty()) {
            persistence.setStringPreference("loginStatus", "canceled")
        }
    }

    /**
     * The keyboard is hidden only when returning to the options list. The two containers always
     * get opposite visibility, and both stay unchanged while they are null before the first
     * onResume.
     */
    fun showLoginOptions (show:Boolean) {
        if(!show) {
            ActivityUtils.findActivity(this)?.window?.let {
                val view = it.currentFocus
                view?.let { v ->
                    val imm = applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }

        loginWithEmailContainer?.visibility = if(show) View.VISIBLE else View.GONE
        loginOptionsContainer?.visibility = if(show) View.GONE else View.VISIBLE
    }

    companion object {
        /** Tells the user, on the main thread, that the server ended their session. */
        fun showGlobalLogoutAlert(app: AppContextProvider) {
            // Posting to the main looper lets callers on any thread show the toast.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(app as Context, R.string.logged_out_alert, Toast.LENGTH_LONG).show()
            }
        }

        /**
         * Writes every extra that onCreate reads, including nulls for a missing subject, topic or
         * subtopic. The source path is stored as an array because onCreate reads it with
         * getStringArray.
         */
        fun start(reason: String, context: Context, signInMode:Boolean, signUpMode: Boolean, sourcePath: List<String>, loginSubject: String? = null, loginTopic: String? = null, loginSubtopic: String? = null, includeFeatureList:Boolean = true) {
            val intent = Intent(context, LoginActivity2021::class.java)
            intent.putExtra("Login_Reason", reason)
            intent.putExtra("SignInMode", signInMode)
            intent.putExtra("SignUpMode", signUpMode)
            intent.putExtra("LOGIN_SUBJECT", loginSubject)
            intent.putExtra("LOGIN_TOPIC", loginTopic)
            intent.putExtra("LOGIN_SUBTOPIC", loginSubtopic)
            intent.putExtra("LOGIN_SOURCE", sourcePath.toTypedArray())
            intent.putExtra("LOGIN_INCLUDE_FEATURE_LIST", includeFeatureList)
            context.startActivity(intent)
        }
    }
}
