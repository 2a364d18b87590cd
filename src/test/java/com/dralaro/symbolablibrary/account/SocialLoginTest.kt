/*
 * Drives the login screen's Facebook, Google and Microsoft buttons from the account tab. Each test
 * clicks a button and reads the activity the screen started for a result. It then builds the
 * answer that flow's screen would give and hands it back through receiveResult. Each test then
 * waits until the login screen finishes and the header or the app's account model shows the user.
 * The Facebook test also answers the profile request itself through MultiCallback, and the
 * Microsoft test first installs a browser for AppAuth to find.
 */
package com.dralaro.symbolablibrary.account

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.util.Base64
import callbacks.MultiCallback
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.activities.MainActivity
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.facebook.internal.FacebookInitProvider
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import net.openid.appauth.AuthorizationManagementActivity
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandIn

/**
 * Each sign-in button starts its SDK's flow; what the flow's screen gives back is handed to the
 * login screen the way the SDK hands it, with the stand-in as the app's server. Facebook's answer to
 * the "me" request that follows is handed to the handler that request is given: Graph itself is not
 * reached (the SDK's background work is dropped).
 */
@RunWith(RobolectricTestRunner::class)
class SocialLoginTest {
    @get:Rule
    val standIn = StandIn()
    private val d = AccountTabDriver(standIn)

    /**
     * Opens LoginActivity2021 from the account tab through the driver's editProfile. Every test
     * starts from this screen.
     */
    private fun loginScreen(main: MainActivity): LoginActivity2021 = d.editProfile(main, LoginActivity2021::class.java)

    /**
     * Polls rather than reading once, because the header's name is filled in only after sign-in
     * completes asynchronously. The wait fails if the name never matches.
     */
    private fun headerShows(main: MainActivity, name: String) {
        val header = d.page(main).settingsHeaderView
        d.waitUntil("the header to show $name") { header.accountName.text.toString() == name }
    }

    @Test
    fun facebookButtonStartsTheSdksLoginAndItsTokenSignsIn() {
        // Android runs the SDK's start-up provider when the process starts, Robolectric only when
        // asked. Its settings, events and Graph requests run on its executor, which drops them.
        FacebookSdk.setExecutor { }
        FacebookSdk.setAutoLogAppEventsEnabled(false)
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY)
        // The provider runs last, so the SDK initializes with the dropping executor, automatic
        // event logging off and explicit-only flushing already in place.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        val main = d.accountTab()
        val login = loginScreen(main)
        d.click(login, R.id.continue_with_facebook)
        // The click has to start FacebookActivity for a result. Its intent carries the
        // LoginClient.Request that the answer below is built from.
        val started = shadowOf(login).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, started.intent.component!!.className)

        // FacebookActivity's answer, under LoginFragment's result key: a token for the permissions
        // asked for.
        val request = started.intent.getBundleExtra(LoginFragment.REQUEST_KEY)!!.getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)!!
        // The user id "fb-1" is the one later expected on the current token. The permissions are
        // copied from the request, so the token covers exactly what was asked for.
        val token = AccessToken("fb-token", request.applicationId, "fb-1", request.permissions, null, null,
            AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)
        val answer = Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token))
        // Hands the answer to the login screen with RESULT_OK, as the result of the very intent it
        // started.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, answer)
        assertEquals("fb-1", AccessToken.getCurrentAccessToken()!!.userId)
        // Graph's answer to the "me" request FacebookLoginCallback then makes.
        MultiCallback(1, login).onCompleted(JSONObject("""{"id":"fb-1","first_name":"Fay","last_name":"Bee","email":"fay@example.com"}"""), null)
        d.waitUntil("the login screen to close") { login.isFinishing }
        // The header must show the first and last name from that JSON, and the email field its
        // email.
        headerShows(main, "Fay Bee")
        assertEquals("fay@example.com", d.page(main).settingsHeaderView.accountEmail.text.toString())
    }

    @Test
    fun googleButtonOpensGoogleSignInAndItsIdTokenSignsIn() {
        val main = d.accountTab()
        val login = loginScreen(main)
        d.click(login, R.id.continue_with_google)
        val started = shadowOf(login).nextStartedActivityForResult
        // The Google button must start the sign-in hub for a result under request code 42. The
        // answer below is returned against that same started intent.
        assertEquals(42, started.requestCode)
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", started.intent.component!!.className)
        // What Google's sign-in screen answers: the account, with the id token asked for.
        val claims = """{"sub":"g-1","email":"gus@example.com","given_name":"Gus","family_name":"Hall"}"""
        // Builds a JWT-shaped id token. The header, the claims and a signature segment are each
        // base64url-encoded without padding or line wrapping, then joined with dots. The claims
        // carry the subject, email and names the header is checked against.
        val idToken = listOf("""{"alg":"none"}""", claims, "sig").joinToString(".") {
            Base64.encodeToString(it.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        }
        // The expiry argument is one hour past now, in seconds. For example, 1_700_000_000 becomes
        // 1_700_003_600, so the account has not expired when the screen reads it.
        val account = GoogleSignInAccount.zaa("g-1", idToken, "gus@example.com", "Gus Hall", "Gus", "Hall", null,
            System.currentTimeMillis() / 1000 + 3600, "g-1", emptySet<Scope>())
        // The account goes under the "googleSignInAccount" extra, which the screen's result
        // handling reads.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        d.waitUntil("the login screen to close") { login.isFinishing }
        headerShows(main, "Gus Hall")
    }

    @Test
    fun microsoftAuthorizationCodeSignsInFromTheRelaunchedScreen() {
        // Must come before the click, because the Microsoft button starts AppAuth's authorization,
        // and AppAuth looks for a browser on the device.
        installBrowser()
        val main = d.accountTab()
        val login = loginScreen(main)
        d.click(login, R.id.office_login_btn)
        val started = shadowOf(login).nextStartedActivityForResult
        assertEquals(0, started.requestCode)
        assertEquals(AuthorizationManagementActivity::class.java.name, started.intent.component!!.className)

        // The screen's authorization request travels as JSON in the "authRequest" extra.
        // Deserializing it gives the redirect URI and the state the response has to match.
        val request = AuthorizationRequest.jsonDeserialize(started.intent.getStringExtra("authRequest")!!)
        assertEquals(Uri.parse("example-mobile://auth"), request.redirectUri)
        // The response echoes the request's state and carries the code "ms-code-1". toIntent packs
        // it as AppAuth returns results.
        val answer = AuthorizationResponse.Builder(request).setAuthorizationCode("ms-code-1").setState(request.state).build()
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, answer.toIntent())
        // The screen finishes as soon as the result arrives, and sign-in continues in a new
        // LoginActivity2021 started from it.
        assertTrue(login.isFinishing)
        val relaunched = d.next(login, LoginActivity2021::class.java)
        d.waitUntil("the relaunched login screen to close") { relaunched.isFinishing }
        // Sign-in is confirmed through the app's account model. The header's button is then
        // expected to read edit_profile.
        d.waitUntil("the app to be signed in") { d.app.userAccountModel.isLoggedIn }
        assertEquals(main.getString(R.string.edit_profile), d.page(main).settingsHeaderView.editProfileButton.text.toString())
    }

    /** A browser on the device, as AppAuth looks for one. */
    private fun installBrowser() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val browser = ComponentName("org.example.browser", "org.example.browser.Main")
        // The package is installed with a signature, as AppAuth reads a browser package's
        // signatures when choosing one.
        pm.installPackage(PackageInfo().apply {
            packageName = browser.packageName
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature("00"))
        })
        pm.addActivityIfNotPresent(browser)
        // The filter matches what AppAuth queries for: a VIEW intent in the BROWSABLE and DEFAULT
        // categories with an http or https scheme.
        pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
            addDataScheme("https")
        })
    }
}
