/*
 * Handles the login screen's buttons, choosing the behaviour by the action number given at
 * construction and casting target to LoginActivity to read its fields. Action 0 builds a Microsoft
 * authorization request and picks a browser, preferring a custom tab. It then starts
 * AuthorizationManagementActivity with an intent that relaunches LoginActivity, whose onCreate
 * finishes the exchange. Action 1 submits the email form, 2 restarts the screen in the other mode,
 * 3 opens ResetActivity and 4 closes the screen.
 */
package com.dralaro.symbolablibrary.ui.activities

import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation
import com.dralaro.symbolablibrary.networking.INetworkClient

import java.util.Arrays
import java.util.concurrent.TimeUnit

import net.openid.appauth.AuthorizationManagementActivity

import o.a.g1

import w.a.a.e
import w.a.a.j
import w.a.a.t.a

/**
 * Any other action value throws. A target that isn't a LoginActivity fails the cast with
 * ClassCastException.
 */
class LoginClickListener(val action: Int, val target: Any) : View.OnClickListener {

    override fun onClick(v: View) {
        when(action){
            0 -> {
                val target = target as LoginActivity

                val codeVerifier = j.b()

                val serviceConfiguration = target.microsoftServiceConfig
                val clientId = "YOUR_MICROSOFT_CLIENT_ID"
                // The app's serverUrl serves as the redirect URI.
                val redirectUri = Uri.parse(target.app.serverUrl)
                val builder = e.b(
                        serviceConfiguration,
                        clientId,
                        "code",
                        redirectUri
                )

                val scope = "openid profile User.ReadBasic.All User.Read"
                builder.b(codeVerifier)

                if (TextUtils.isEmpty(scope)) {
                    builder.h = null
                } else {
                    // Splits on runs of spaces, so the scope string yields four scopes.
                    val scopes = scope.split(" +".toRegex()).toTypedArray()
                    builder.h = g1.t(Arrays.asList(*scopes))
                }
                g1.i("consent", "prompt must be null or non-empty")
                builder.e = "consent"

                val context = target.app.context
                // Relaunches LoginActivity with the reason and sign-in flag only, so the new
                // instance's onCreate finds the auth extras. Sign-up mode, subject, topic,
                // subtopic and source path are not carried over.
                val completeIntent = Intent(context, LoginActivity::class.java)
                completeIntent.putExtra("Login_Reason", target.loginReason)
                completeIntent.putExtra("SignInMode", target.signInMode)
                completeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                val authRequest = builder.a()

                val authService = target.microsoftAuthorizationService


                // Both PendingIntents target completeIntent, so the flow returns to LoginActivity
                // whether it completes or is cancelled.
                val completeIntentPendingIntent = PendingIntent.getActivity(context, 0,completeIntent, 0)
                val cancelIntent = PendingIntent.getActivity(context, 0,completeIntent, 0)

                // open the authorization page, in a custom tab when one is connected
                authService.a()
                val browserManager = authService.b
                // Waits at most one second for the browser connection. If interrupted, it logs the
                // interrupt and counts down browserManager.c so the wait does not block later.
                try {
                    browserManager.c.await(1L, TimeUnit.SECONDS)
                } catch (ex: InterruptedException) {
                    a.c().d(4, null, "Interrupted while waiting for browser connection")
                    browserManager.c.countDown()
                }
                val customTabsClient = browserManager.b.get()
                // A session is created only when a client is connected. A null result is logged,
                // and the intent then goes out without a session.
                val session = if (customTabsClient != null) {
                    val created = customTabsClient.b(null)
                    if (created == null) {
                        a.e("Failed to create custom tabs session through custom tabs client")
                    }
                    created
                } else {
                    null
                }
                var authIntent = Intent("android.intent.action.VIEW")
                if (session != null) {
                    authIntent.setPackage(session.c.packageName)
                    val binder = session.b.asBinder()
                    val sessionId = session.d
                    val bundle = Bundle()
                    bundle.putBinder("android.support.customtabs.extra.SESSION", binder)
                    if (sessionId != null) {
                        bundle.putParcelable("android.support.customtabs.extra.SESSION_ID", sessionId)
                    }
                    authIntent.putExtras(bundle)
                }
                // Under the custom tabs protocol, the presence of the session extra asks for a
                // custom tab, so the key is added even when no session exists.
                if (!authIntent.hasExtra("android.support.customtabs.extra.SESSION")) {
                    val bundle = Bundle()
                    bundle.putBinder("android.support.customtabs.extra.SESSION", null)
                    authIntent.putExtras(bundle)
                }
                authIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)
                authIntent.putExtras(Bundle())
                authService.a()
                authService.a()
                // With no browser available, the click ends in ActivityNotFoundException.
                val browser = authService.c ?: throw ActivityNotFoundException()
                val authUri = authRequest.d()
                // When the chosen browser is not used as a custom tab, a plain VIEW intent
                // replaces the prepared one and drops the session extras.
                if (!browser.d) {
                    authIntent = Intent("android.intent.action.VIEW")
                }
                authIntent.setPackage(browser.a)
                authIntent.data = authUri
                a.a("Using %s as browser for auth, custom tab = %s", authIntent.getPackage(), browser.d.toString())
                val serviceContext = authService.a
                // The management activity receives the browser intent, the request as JSON and
                // both PendingIntents. It is started from the service's own context.
                val managementIntent = Intent(serviceContext, AuthorizationManagementActivity::class.java)
                managementIntent.putExtra("authIntent", authIntent)
                managementIntent.putExtra("authRequest", JSONObjectInstrumentation.toString(authRequest.b()))
                managementIntent.putExtra("completeIntent", completeIntentPendingIntent)
                managementIntent.putExtra("cancelIntent", cancelIntent)
                serviceContext.startActivity(managementIntent)

                // This instance closes. The result arrives at the new instance launched through
                // completeIntent.
                target.finish()
            }
            1 -> {
                val target = target as LoginActivity
                val email = target.emailET.text.toString()
                val password = target.passwordET.text.toString()
                // The progress bar is shown first. Both calls report to loginOrSignupResponse,
                // which hides it again.
                target.showProgressBar()
                // The same signUpMode flag chose the submit button's label in onCreate, so the
                // label and the call match.
                if (target.signUpMode) {
                    val firstName = target.firstNameET?.text.toString()
                    val lastName = target.lastNameET?.text.toString()
                    val app = target.app
                    val signUpResponse: INetworkClient.RegistrationCallback  = target.loginOrSignupResponse
                    app.networkClient.signUp(
                        email,
                        password,
                        firstName,
                        lastName,
                        target.loginReason,
                        signUpResponse,
                        target.signUpMode
                    )

                } else {
                    val app = target.app
                    val signInResponse : INetworkClient.RegistrationCallback = target.loginOrSignupResponse
                    app.networkClient.signIn(email, password, target.loginReason, signInResponse, target.signUpMode)

                }

            }

            //Opens SignUp / SignIn instead of the current
            2 -> {
                // Starts a fresh instance with signUpMode flipped and the same context, then
                // finishes this one. Example: from sign-in (signUpMode false) it opens sign-up.
                // This listener is attached only outside sign-in mode, so signInMode is false here
                // and can't cancel the flip.
                val target = target as LoginActivity
                target.startActivity(
                    LoginActivity.createIntent(
                        target.loginReason,
                        target,
                        target.signInMode,
                        !target.signUpMode,
                        target.loginSourcePath,
                        target.subject,
                        target.topic,
                        target.subtopic
                    )
                )

                target.finish()
            }
            3 -> {
                val target = target as LoginActivity
                // Opens ResetActivity on top of the login screen, which stays open.
                val resetIntent = Intent(target, ResetActivity::class.java)
                target.startActivity(resetIntent)
            }
            4 -> {
                val target = target as LoginActivity
                target.finish()
            }
            else -> throw NullPointerException()
        }
    }
}
