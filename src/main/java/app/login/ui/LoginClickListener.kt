/*
 * Routes each click on the login screen to one action, chosen by the integer code fixed at
 * construction: password visibility, Microsoft, Google or Facebook sign-in, e-mail login or
 * sign-up, switching modes, password reset, or closing the screen. Every provider and e-mail
 * branch first logs a sign-in attempt through the app's network client, using the activity's
 * source path, reason, subject, topic and detail. The Google and e-mail branches show the progress
 * bar through ProgressBarRunnable, and this listener never hides it. Results come back through the
 * PendingIntents, GoogleCallback, the Facebook SDK or the activity's loginOrSignupResponse.
 */
package app.login.ui

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.CancellationSignal
import android.text.TextUtils
import android.view.View
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import analytics.logSignInUpAttempt
import app.AppContextProvider
import callback.GoogleCallback
import com.facebook.login.LoginManager
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.symbolablibrary.models.IUserAccountModel
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import com.dralaro.symbolablibrary.ui.activities.ResetActivity
import com.dralaro.symbolablibrary.ui.views.Server
import app.network.tasks.SignInUpAttemptEvent
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.CodeVerifierUtil
import net.openid.appauth.ResponseTypeValues
import util.HostActivityContextAccessor
import java.util.concurrent.Executors

/**
 * One instance serves one action code; the activity supplies both the input fields read here and
 * the services used.
 */
class LoginClickListener(
    private val activity: LoginActivity2021,
    private val action: Int,
) : View.OnClickListener {

    /**
     * Code 0 shows the password and every unlisted code hides it; for example, code 9 falls to the
     * else branch and hides it.
     */
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                activity.setPasswordVisible(true)
            }
            // Microsoft (Office) sign-in through AppAuth
            1 -> {
                (activity.app as ApplicationBase).getNetworkClient().logSignInUpAttempt(
                    SignInUpAttemptEvent("Office"),
                    activity.loginSourcePath,
                    activity.reason,
                    activity.loginSubject,
                    activity.loginTopic,
                    activity.loginDetail
                )

                // A fresh request is built on each click, so every attempt carries its own PKCE
                // code verifier.
                val authRequest = getAuthorizationRequest(activity.microsoftServiceConfig)

                // The cast requires the activity's app to be a GraphingCalculatorApp; any other
                // type throws ClassCastException here.
                val app = activity.app as GraphingCalculatorApp
                val context = app.applicationContext

                // The redirect reopens the login activity with the same reason and sign-in mode,
                // so the new screen matches the one finished below.
                val detailsIntent = Intent(context, LoginActivity2021::class.java)
                detailsIntent.putExtra("Login_Reason", activity.reason)
                detailsIntent.putExtra("SignInMode", activity.signInMode)
                // NEW_TASK is needed because the intent is started from the application context,
                // not from an activity.
                detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                // From Android 12 a PendingIntent must declare its mutability; FLAG_MUTABLE lets
                // AppAuth add the authorization response extras when it fires.
                val flagCompat = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT
                }

                val authService = activity.microsoftAuthorizationService
                // Both PendingIntents use request code 0 and the same intent, so success and
                // cancel both land in LoginActivity2021, which tells them apart by the extras it
                // receives.
                val completeIntent = PendingIntent.getActivity(context, 0, detailsIntent, flagCompat)
                val cancelIntent = PendingIntent.getActivity(context, 0, detailsIntent, flagCompat)
                authService.performAuthorizationRequest(authRequest, completeIntent, cancelIntent)
                // The current screen closes at once; the flow resumes in the instance started by
                // the PendingIntent.
                activity.finish()
            }
            // Google sign-in through the Credential Manager
            2 -> {
                (activity.app as ApplicationBase).getNetworkClient().logSignInUpAttempt(
                    SignInUpAttemptEvent("Google"),
                    activity.loginSourcePath,
                    activity.reason,
                    activity.loginSubject,
                    activity.loginTopic,
                    activity.loginDetail
                )

                // When the application does not implement AppContextProvider, the whole Google
                // flow, including the progress bar, is skipped, though the attempt was already
                // logged.
                if (activity.application is AppContextProvider) {
                    val doNotUseFirstSignIn = GetGoogleIdOption.Builder().apply {
                        // With false, every Google account on the device is offered, not only ones
                        // that signed in before, so first-time sign-up works.
                        setFilterByAuthorizedAccounts(false)
                        setServerClientId("YOUR_GOOGLE_SERVER_CLIENT_ID")
                    }.build()

                    val credManager = CredentialManager.create(activity)

                    // Create the Credential Manager request
                    val request: GetCredentialRequest = GetCredentialRequest.Builder()
                        .addCredentialOption(doNotUseFirstSignIn)
                        .build()

                    // GoogleCallback runs on this executor's thread rather than the main thread,
                    // so any UI work it does must be posted back.
                    val cancellationSignal = CancellationSignal()
                    val executor = Executors.newSingleThreadExecutor()
                    activity.runOnUiThread(
                        ProgressBarRunnable(
                            activity,
                            0
                        )
                    )
                    // The account picker needs an activity context; when current returns null, no
                    // request is sent.
                    HostActivityContextAccessor.current(activity)?.let { hostActivityContext ->
                        credManager.getCredentialAsync(
                            hostActivityContext,
                            request,
                            cancellationSignal,
                            executor,
                            GoogleCallback(
                                activity
                            )
                        )
                    }
                }
            }
            // Facebook sign-in
            3 -> {
                (activity.app as ApplicationBase).getNetworkClient().logSignInUpAttempt(
                    SignInUpAttemptEvent("Facebook"),
                    activity.loginSourcePath,
                    activity.reason,
                    activity.loginSubject,
                    activity.loginTopic,
                    activity.loginDetail
                )
                // Only the email read permission is requested.
                LoginManager.getInstance().logInWithReadPermissions(
                    activity,
                    listOf("email")
                )
            }
            // E-mail login or sign-up, depending on the current mode
            4 -> {
                // Both fields are read once, before the branch, so login and sign-up send the same
                // values, exactly as typed.
                val seInputText = activity.emailET.text.toString()
                val sePasswordText = activity.passwordET.text.toString()
                activity.runOnUiThread(
                    ProgressBarRunnable(
                        activity,
                        0
                    )
                )
                // signUpMode picks the endpoint and the fields: sign-up posts four fields to
                // /mobileSignup, while login posts two to /mobileLogin.
                if (activity.signUpMode) {
                    // The template turns a missing field into the text "null" rather than an empty
                    // string, because a null value prints as null.
                    val seFirstNameText = "${activity.firstNameEt?.text}"
                    val seLastNameText = "${activity.lastNameEt?.text}"

                    val app = activity.app as ApplicationBase
                    // Unlike the other branches, the sign-up event is built with no provider name.
                    val signInUpAttemptEvent = SignInUpAttemptEvent()

                    val apiProvider = app.getNetworkClient()
                    apiProvider.logSignInUpAttempt(
                        signInUpAttemptEvent,
                        activity.loginSourcePath,
                        activity.reason,
                        activity.loginSubject,
                        activity.loginTopic,
                        activity.loginDetail
                    )

                    val httpManager = activity.loginOrSignupResponse
                    val mode = activity.signUpMode
                    // executeLogin needs the concrete NetworkClient; the cast throws if
                    // getNetworkClient returns another implementation.
                    val client = app.getNetworkClient() as NetworkClient

                    // The language code goes into the query, so a client with languageCode en
                    // posts to the production url followed by /mobileSignup?lang=en; the reply
                    // goes to the activity's loginOrSignupResponse, and mode is true here.
                    client.executeLogin(
                        Server.Production.url +
                            "/mobileSignup?lang=${client.languageCode}",
                        hashMapOf(
                            "email" to seInputText,
                            "password" to sePasswordText,
                            "firstName" to seFirstNameText,
                            "lastName" to seLastNameText
                        ),
                        httpManager,
                        IUserAccountModel.LoginType.Email,
                        activity.reason,
                        mode
                    )
                } else {

                    val app = activity.app as ApplicationBase
                    val signInUpAttemptEvent = SignInUpAttemptEvent("Email")

                    val apiProvider = app.getNetworkClient()
                    apiProvider.logSignInUpAttempt(
                        signInUpAttemptEvent,
                        activity.loginSourcePath,
                        activity.reason,
                        activity.loginSubject,
                        activity.loginTopic,
                        activity.loginDetail
                    )

                    val httpManager = activity.loginOrSignupResponse
                    val mode = activity.signUpMode
                    val client = app.getNetworkClient() as NetworkClient

                    // This is the same call as sign-up but with only email and password, and mode
                    // is always false because this branch runs only outside sign-up mode.
                    client.executeLogin(
                        Server.Production.url + "/mobileLogin?lang=${client.languageCode}",
                        hashMapOf("email" to seInputText, "password" to sePasswordText),
                        httpManager,
                        IUserAccountModel.LoginType.Email,
                        activity.reason,
                        mode
                    )
                }
            }
            // Switches between login and sign-up by relaunching the activity with the opposite
            // mode; code 6 does exactly the same.
            5 -> {
                activity.launchAndFinish(signUpMode = !activity.signUpMode)
            }
            6 -> {
                activity.launchAndFinish(signUpMode = !activity.signUpMode)
            }
            7 -> {
                // The login screen is not finished, so it stays in the back stack beneath the
                // reset screen.
                activity.startActivity(Intent(activity, ResetActivity::class.java))
            }
            8 -> {
                // Closes the screen without signing in.
                activity.finish()
            }
            else -> {
                activity.setPasswordVisible(false)
            }
        }
    }

    /**
     * Builds an AppAuth authorization-code request with PKCE: the builder derives the challenge
     * from the random verifier, the scopes are joined with spaces, and prompt=consent asks the
     * provider to show its consent screen on every sign-in.
     */
    private fun getAuthorizationRequest(serviceConfiguration: AuthorizationServiceConfiguration): AuthorizationRequest {
        val codeVerifier = CodeVerifierUtil.generateRandomCodeVerifier()

        val appAuthForMicrosoftDocumentClientId = "YOUR_MICROSOFT_CLIENT_ID"

        val scopes = arrayOf(
                "openid",
                "profile",
                "User.ReadBasic.All",
                "User.Read")

        // The redirect URI must match the one registered for this client id with the provider, or
        // the authorization is rejected.
        val authStateRequest = Uri.parse("example-gc-mobile://auth")

        val builder: AuthorizationRequest.Builder = AuthorizationRequest.Builder(
                serviceConfiguration,
                appAuthForMicrosoftDocumentClientId,
                ResponseTypeValues.CODE,
                authStateRequest)
                .setCodeVerifier(codeVerifier)

        // The joined scope string is "openid profile User.ReadBasic.All User.Read".
        builder.setScope(TextUtils.join(" ", scopes))
        builder.setPrompt("consent")

        return builder.build()
    }
}
