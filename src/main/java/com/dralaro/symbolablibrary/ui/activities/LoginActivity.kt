/*
 * Shows the sign-in or sign-up screen and passes email credentials, a Facebook token or a
 * Microsoft authorization code to app.networkClient, with every outcome going to one
 * LoginResponseHandler. onCreate reads the launch extras and settles the mode, with sign-in
 * winning over sign-up, then picks the layout. When the intent carries a Microsoft authorization
 * response or exception, onCreate either starts the code exchange or shows the error. Most buttons
 * get LoginClickListener instances keyed by an action number; these read this activity's public
 * fields, so onCreate must set those fields before any tap. onResume refreshes the subscription
 * panel and feature lists, onStop records a cancelled login when no status is stored, and
 * onDestroy releases the authorization service's browser binding.
 */
package com.dralaro.symbolablibrary.ui.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import bolts.Task
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.interfaces.IApplication
import com.dralaro.symbolablibrary.models.IUserAccountModel
import com.dralaro.symbolablibrary.networking.INetworkClient
import com.dralaro.symbolablibrary.networking.RegistrationFunnelEvents
import com.dralaro.symbolablibrary.utils.LanguageSensitiveActivity

import java.lang.ref.WeakReference

import o.a.g1

import org.json.JSONException
import org.json.JSONObject

import q.b.p.f

import w.a.a.g
import w.a.a.h

class LoginActivity : LanguageSensitiveActivity() {
    val tag: String = "Login"
    /**
     * Stays empty when the Login_Reason extra is absent. It is sent with the show events, every
     * network login call and every funnel event.
     */
    var loginReason: String = ""
    /**
     * Both flags come from extras. onCreate clears signUpMode when signInMode is set, so at most
     * one of them ends up true.
     */
    var signInMode: Boolean = false
    var signUpMode: Boolean = false
    lateinit var signInTV: TextView
    lateinit var emailET: EditText
    /**
     * Nullable and read with ?., because the layout in use might not contain these views.
     */
    var firstNameET: EditText? = null
    var lastNameET: EditText? = null
    lateinit var passwordET: EditText
    var headerTV: TextView? = null
    var bottomLayout: LinearLayout? = null
    lateinit var createAccBtn: Button
    lateinit var loginSwitchBtn: Button
    /**
     * Created in onCreate. onActivityResult forwards to it, and that is how the Facebook button's
     * callback receives its result.
     */
    lateinit var callbackManager: CallbackManager
    lateinit var progressBar: View
    /**
     * The single callback handed to every email, Facebook and Microsoft login or sign-up call. It
     * is set in onCreate before any view exists that could trigger a call.
     */
    lateinit var loginOrSignupResponse: INetworkClient.RegistrationCallback
    var continueWithEmailBtn: Button? = null
    lateinit var officeLogin: Button
    lateinit var facebookBtn: LoginButton

    /**
     * Optional context from the launching screen. It is passed unchanged to funnel events and to
     * the intent that switches modes.
     */
    var subject: String? = null
    var topic: String? = null
    var subtopic: String? = null

    /**
     * Empty when LOGIN_SOURCE is missing. It is given to funnel events and to facebookLogin.
     */
    lateinit var loginSourcePath: List<String>

    /**
     * Built in onCreate. LoginClickListener action 0 uses it to open the authorization page, and
     * onDestroy releases its browser binding.
     */
    lateinit var microsoftAuthorizationService: g
    lateinit var microsoftServiceConfig: h
    var loginWithEmailContainer: View? = null

    lateinit var app: IApplication

    /**
     * Takes the activity as a parameter so the inner handler can pass its outer instance. The
     * change is posted with runOnUiThread, so it is safe to call from a background callback.
     */
    fun hideProgressBar(activity: LoginActivity) {
        activity.runOnUiThread{
            activity.progressBar.visibility = View.GONE
        }
    }

    /**
     * Receives the outcome of every login path. Each method first hides the progress bar.
     */
    inner class LoginResponseHandler: INetworkClient.RegistrationCallback  {

        /**
         * Resolves the resource id to text and delegates to onMessage, so coded errors and plain
         * messages end in the same alert.
         */
        override fun onErrorCode(errorCodeResId: Int) {
            hideProgressBar(this@LoginActivity)
            val errorMessage = resources.getString(errorCodeResId)
            onMessage(errorMessage)
        }

        /**
         * On success it stores the connected user and the login type. It sets loginStatus to
         * success so that onStop won't overwrite it with canceled. It then sends the funnel event
         * with the launch context and closes the screen.
         */
        override fun onRegistered(connectedId: String, displayName: String?, loginType: IUserAccountModel.LoginType, registrationActionEvent: RegistrationFunnelEvents) {
            hideProgressBar(this@LoginActivity)
            val activity = f.F0(this@LoginActivity)
            activity?.runOnUiThread {
                app.userAccountModel.setConnectedUser(connectedId, displayName)
                app.persistence.putString("loginStatus", "success")
                app.persistence.setLoginType(loginType)
                f.m1(
                    app.networkClient,
                    registrationActionEvent,
                    this@LoginActivity.loginSourcePath,
                    this@LoginActivity.loginReason,
                    this@LoginActivity.subject,
                    this@LoginActivity.topic,
                    this@LoginActivity.subtopic
                )

                finish()
            }
        }

        override fun onMessage(error: String) {
            hideProgressBar(this@LoginActivity)
            // A dialog can't be shown on a destroyed activity, so in that case the message is
            // dropped.
            if (this@LoginActivity.isDestroyed) return
            val activity = f.F0(this@LoginActivity)
            activity?.runOnUiThread {
                showErrorAlert(error)
            }
        }
    }

    /**
     * Without this forwarding, the FacebookCallback registered in onCreate never receives the
     * login result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws ClassCastException if the Application doesn't implement IApplication.
        app = application as IApplication
        microsoftServiceConfig = h(
                Uri.parse("https://login.microsoftonline.com/common/oauth2/v2.0/authorize"), // authorization endpoint
                Uri.parse("https://login.microsoftonline.com/common/oauth2/v2.0/accessToken"),
                null
        )
        microsoftAuthorizationService = g(this)


        // Reason and both modes are read only when their keys are present, so the defaults (empty
        // reason, both modes false) survive. Subject, topic and subtopic become null when missing.
        val extras = intent.extras
        if (extras != null) {
            if (extras.containsKey("Login_Reason")) {
                loginReason = extras.getString("Login_Reason") ?: ""
            }
            if (extras.containsKey("SignInMode")){
                signInMode = extras.getBoolean("SignInMode")
            }
            if (extras.containsKey("SignUpMode")){
                signUpMode = extras.getBoolean("SignUpMode")
            }
            subject = extras.getString("LOGIN_SUBJECT",)
            topic = extras.getString("LOGIN_TOPIC",)
            subtopic = extras.getString("LOGIN_SUBTOPIC",)

        }

        //this needs to be saved and passed to the registration event upon success
        loginSourcePath = intent.extras?.getStringArray("LOGIN_SOURCE")?.toList() ?: listOf()

        // Sign-in takes priority. Example: SignInMode=true and SignUpMode=true give
        // signUpMode=false, the activity_login layout and a show_signin event.
        if (signInMode){
            signUpMode = false
        }
        val showEvent = hashMapOf("reason" to loginReason)
        if (signUpMode) {
            app.errorHandler.logEvent("show_signup", showEvent)
        } else {
            app.errorHandler.logEvent("show_signin", showEvent)
        }

        loginOrSignupResponse = LoginResponseHandler()


        // result of the Microsoft authorization flow, if this activity was relaunched by it
        val dataIntent = intent
        g1.j(dataIntent, "dataIntent must not be null")
        // Each extra is parsed only if present. A JSONException is rethrown as
        // IllegalArgumentException, so a malformed extra aborts onCreate.
        val authState: w.a.a.f? = if (dataIntent.hasExtra("net.openid.appauth.AuthorizationResponse")) {
            try {
                w.a.a.f.c(dataIntent
                    .getStringExtra("net.openid.appauth.AuthorizationResponse"))
            } catch (ex: JSONException) {
                throw IllegalArgumentException("Intent contains malformed auth response", ex)
            }
        } else {
            null
        }
        val authException: w.a.a.b? = if (dataIntent.hasExtra("net.openid.appauth.AuthorizationException")) {
            try {
                w.a.a.b.c(dataIntent
                    .getStringExtra("net.openid.appauth.AuthorizationException"))
            } catch (ex: JSONException) {
                throw IllegalArgumentException("Intent contains malformed exception data", ex)
            }
        } else {
            null
        }

        // The layout must be set before any findViewById call. Views that one layout may lack are
        // looked up with ?. below.
        if (signUpMode) {
            setContentView(R.layout.activity_login_signup)
        } else {
            setContentView(R.layout.activity_login)
        }


        // Looked up before the other views because showProgressBar, just below, needs it.
        progressBar = findViewById(R.id.progress_bar)
        // The code exchange starts only when both the code and the verifier were parsed.
        // Otherwise, a parsed exception is shown and recorded, but only if it has a localized
        // message. A plain launch with neither extra skips both branches.
        val authCode = authState?.d
        val codeVerifier = authState?.a?.k
        if(authCode != null && codeVerifier != null) {
            showProgressBar()
            val client = app.networkClient
            client.microsoftLogin(authCode, codeVerifier, this.loginReason, this.loginOrSignupResponse)

        }else if(authException != null){
            val message: String? = authException.getLocalizedMessage()
            if(message != null) {
                val activity = f.F0(this)
                activity?.runOnUiThread { showErrorAlert(message) }
                authException.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(authException)

            }

        }

        signInTV = findViewById(R.id.login_1_tv)
        emailET = findViewById(R.id.login_email_et)
        firstNameET = findViewById(R.id.firstname_et)
        lastNameET = findViewById(R.id.lastname_et)
        passwordET = findViewById(R.id.password_et)
        val passLayout = findViewById<LinearLayout>(R.id.login_pass_layout)
        bottomLayout = findViewById(R.id.login_bottom_layout)
        createAccBtn = findViewById(R.id.reset_btn)
        loginSwitchBtn = findViewById(R.id.login_switch_btn)
        val haveAccountContainer = findViewById<LinearLayout>(R.id.have_account_container)
        val forgotPasswordBtn = findViewById<Button>(R.id.login_reset_btn)
        facebookBtn = findViewById(R.id.facebook_btn)
        officeLogin = findViewById(R.id.office_login_btn)
        headerTV = findViewById<TextView>(R.id.login_header)
        headerTV?.setText(getText(app.sessionCount))

        // The text from f.l0 is paired with LinkMovementMethod so any link spans in it respond to
        // taps. The ?. skips layouts without these views.
        findViewById<TextView>(R.id.terms_conditions)?.apply {
            setText(
                f.l0(
                    getString(R.string.terms_and_conditions),
                    0
                )
            )
            setMovementMethod(LinkMovementMethod.getInstance())

        }
        findViewById<TextView>(R.id.privacy_policy)?.apply {
            setText(
                f.l0(
                    getString(R.string.privacy_policy),
                    0
                )
            )
            setMovementMethod(LinkMovementMethod.getInstance())
        }

        // This is only the initial state. SubscriptionPanelUpdater re-evaluates the panel once the
        // price task finishes, and it also requires a non-empty historyIds.
        findViewById<View>(R.id.subscription_panel)?.let{
            if (app.subscriptionSettings.shouldShowSubscription()) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }

        officeLogin.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.office), null, null, null)

        // LoginClickListener action codes: 0 Microsoft login, 1 submit the email form, 2 switch
        // mode, 3 reset password, 4 back.
        officeLogin.setOnClickListener(LoginClickListener(0, this))

        styleButton(officeLogin)



        // createAccBtn is the form's submit button. Its label reads create account in sign-up mode
        // and login otherwise, and action 1 chooses signUp or signIn from the same flag.
        if (signUpMode) {
            bottomLayout?.visibility = View.INVISIBLE
            signInTV.text = getString(R.string.have_account)
            createAccBtn.text = getString(R.string.create_account)
            loginSwitchBtn.text = getString(R.string.sign_in)

        } else {
            bottomLayout?.visibility = View.VISIBLE
            signInTV.text = getString(R.string.dont_have_an_account)
            createAccBtn.text = getString(R.string.login)
            loginSwitchBtn.text = getString(R.string.create_account)
        }

        // Only the email permission is requested. On success, a Graph me request for id, names and
        // email runs. When it completes, the Facebook login token and the current access token
        // (null if there is none) go to facebookLogin with the shared handler.
        callbackManager = CallbackManager.Factory.create()
        facebookBtn.setPermissions("email")
        facebookBtn.registerCallback(callbackManager, object :
            FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                val request = GraphRequest.newMeRequest(
                    loginResult.accessToken,
                    object : GraphRequest.GraphJSONObjectCallback {
                        override fun onCompleted(
                            me: JSONObject?,
                            response: GraphResponse?
                        ) {
                            val graphInsightsAccessToken =  AccessToken.getCurrentAccessToken()?.token

                            app.networkClient.facebookLogin(
                                loginResult.accessToken.token,
                                loginSourcePath,
                                loginReason,
                                graphInsightsAccessToken,
                                loginOrSignupResponse
                            )


                        }
                    })
                val parameters = Bundle()
                parameters.putString("fields", "id,first_name,last_name,email")
                request.setParameters(parameters)
                request.executeAsync()

            }

            // Cancelling leaves the screen open and logs nothing.
            override fun onCancel() {
            }

            // The error is recorded in Crashlytics and then passed to f.f2 with the login_failed
            // title. The text falls back from localizedMessage to message and then to an empty
            // string.
            override fun onError(exception: FacebookException) {
                FirebaseCrashlytics.getInstance().recordException(exception)

                val errorString = exception.localizedMessage ?: exception.message
                f.f2(
                    this@LoginActivity,
                    errorString
                        ?: "",
                    title = getString(R.string.login_failed)
                )

            }
        })

        createAccBtn.setOnClickListener(LoginClickListener(1, this))

        //hide "don't have an account" in sign-in mode.
        if (signInMode) {
            haveAccountContainer.visibility = View.GONE
        } else {
            // In sign-in mode the switch button gets no listener, because its container is hidden.
            loginSwitchBtn.setOnClickListener(LoginClickListener(2, this))
        }

        // The ?. skips the listener when the layout has no reset button.
        forgotPasswordBtn?.setOnClickListener(LoginClickListener(3, this))

        findViewById<View>(R.id.btnBack).setOnClickListener(LoginClickListener(4, this))

        // The show event reflects the final mode after sign-in priority. It is sent on every
        // onCreate, including relaunches from the Microsoft flow.
        val event = if (signUpMode) RegistrationFunnelEvents.ShowSignUp else RegistrationFunnelEvents.ShowSignIn


        f.m1(app.networkClient,
            event,
            loginSourcePath,
            loginReason,
            subject,
            topic,
            subtopic
        )


    }

    public override fun onDestroy() {
        super.onDestroy()
        // release the custom tabs connection held by the authorization service
        val service = microsoftAuthorizationService
        // Setting service.d afterwards makes the release run at most once. The unbind happens
        // while holding browserManager's lock, and only when browserManager.d holds a connection.
        if (!service.d) {
            val browserManager = service.b
            synchronized(browserManager) {
                if (browserManager.d != null) {
                    browserManager.a.get()?.unbindService(browserManager.d)
                    browserManager.b.set(null)
                    w.a.a.t.a.a("CustomTabsService is disconnected")
                }
            }
            service.d = true
        }
    }

    /**
     * Builds a dialog on this activity, so callers off the main thread wrap the call in
     * runOnUiThread.
     */
    private fun showErrorAlert(message: String) {
        AlertDialog.Builder(this).setMessage(message).setPositiveButton(
            android.R.string.ok, null
        ).create().show()
    }

    override fun onResume() {
        super.onResume()

        // refresh the subscription panel once the price lookup has finished
        val reference = WeakReference(this)
        val priceFlow = app.billingManager.priceFlow
        // Only a WeakReference reaches the continuation, so a pending price task does not keep a
        // closed activity alive. Task.UI_THREAD_EXECUTOR makes the view update run on the main
        // thread.
        priceFlow.continueWith(SubscriptionPanelUpdater<String, Unit?>(reference), Task.UI_THREAD_EXECUTOR)


        loginWithEmailContainer = findViewById(R.id.login_with_email_container)

        // The sign-up box lists favoriteIds and the other box lists historyIds. Each box is
        // rebuilt on every resume.
        findViewById<ViewGroup>(R.id.signup_feature_list_box)?.let { flb ->
            populateFeatureList(flb, true)
        }

        findViewById<ViewGroup>(R.id.feature_list_box)?.let { flb ->
            populateFeatureList(flb, false)
        }

        val purchaseNowButton = findViewById<View>(R.id.img_subscribe)
        // onResume runs on the main thread, so runOnUiThread sets the current subscriptionPrice
        // immediately.
        findViewById<TextView>(R.id.subscribe_price)?.let {
            val bmm = app.billingManager
            runOnUiThread {
                it.text = bmm.subscriptionPrice
            }
        }

        purchaseNowButton?.setOnClickListener {
            app.billingManager.purchase(this)
        }

        // Tapping reveals the email form and hides both this button and the or label. orText is
        // assigned below, but the listener reads it only when tapped, by which time it is set.
        continueWithEmailBtn = findViewById<Button>(R.id.continue_with_email)
        continueWithEmailBtn?.apply {
            styleButton(this)
            setOnClickListener {
                loginWithEmailContainer?.visibility = View.VISIBLE
                continueWithEmailBtn?.visibility = View.GONE
                orText?.visibility = View.GONE
            }
        }

        orText = findViewById<View>(R.id.or_text)
    }

    var orText: View? = null

    /**
     * Writes canceled only when no status is stored (null or empty), so a success written by
     * onRegistered is kept. Example: the user backs out before logging in, the status is empty,
     * and it becomes canceled.
     */
    override fun onStop(){
        super.onStop()
        val loginStatus = app.persistence.readString("loginStatus")
        if(loginStatus == null || loginStatus.isEmpty()){
            app.persistence.putString("loginStatus", "canceled")
        }
    }
    /**
     * Converts dp to pixels with the screen density. At density 2.0, the drawable padding is 10 px
     * and each side gets 12 px. The existing typeface is kept and made bold.
     */
    fun styleButton(button: Button) {
        val d = resources.displayMetrics.density
        button.compoundDrawablePadding = (5 * d).toInt()
        val fivePixels = (6 * d).toInt()
        button.setPadding(fivePixels, fivePixels, fivePixels, fivePixels)
        button.setTypeface(button.typeface, Typeface.BOLD)
    }

    /**
     * removeAllViews runs first, so an empty list leaves the box empty. Each row is inflated with
     * attachToRoot false and then added explicitly. Nothing happens if the Application isn't an
     * IApplication.
     */
    fun populateFeatureList(flb: ViewGroup, forSignUp: Boolean) {
        (application as? IApplication)?.let { app ->
            val ids = if(forSignUp) app.favoriteIds else app.historyIds
            flb.removeAllViews()
            for (text in ids) {
                val view = layoutInflater.inflate(R.layout.feature_text_view, flb, false) as TextView
                view.setText(text)
                flb.addView(view)
            }
        }
    }


    /**
     * Public so that LoginClickListener action 1 can call it before a request. The shared handler
     * hides it on every outcome.
     */
    fun showProgressBar() {
        runOnUiThread {
            progressBar.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * Writes exactly the extra keys onCreate reads. Null subject, topic and subtopic are
         * stored as null and read back as null. sourcePath is stored as a String array under
         * LOGIN_SOURCE.
         */
        fun createIntent(reason: String, context: Context, signInMode: Boolean, signUpMode: Boolean, sourcePath: List<String>,
            subject: String? = null,
            topic: String? = null,
            subtopic: String? = null): Intent {
            return Intent(context, LoginActivity::class.java).apply {
                putExtra("Login_Reason", reason)
                putExtra("SignInMode", signInMode)
                putExtra("SignUpMode", signUpMode)
                putExtra("LOGIN_SUBJECT", subject)
                putExtra("LOGIN_TOPIC", topic)
                putExtra("LOGIN_SUBTOPIC", subtopic)
                putExtra("LOGIN_SOURCE", sourcePath.toTypedArray())
            }
        }
    }
}
