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
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import net.openid.appauth.AuthorizationManagementActivity
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/**
 * The sign-in SDKs' answers, handed to the login screen the way each SDK hands them, with the
 * stand-in as the app's server. Microsoft's flow runs from its button (AppAuth opens its
 * management screen for request 0). Google's sign-in client and Facebook's SDK cannot start here:
 * the build serves play-services-auth without play-services-auth-base, and the Facebook SDK without
 * androidx.localbroadcastmanager, so their tests start from what those flows give back.
 */
@RunWith(RobolectricTestRunner::class)
class SocialLoginTest {
    private val server = StandInServer.start()
    private val d = AccountTabDriver(server)

    @Before
    fun pointAppAtStandIn() {
        System.setProperty("server.url", server.baseUrl())
    }

    @After
    fun stopApp() = stopKoin()

    @After
    fun stopServer() = server.stop()

    private fun loginScreen(main: MainActivity): LoginActivity2021 {
        d.page(main).settingsHeaderView.editProfileButton.performClick()
        return d.next(main, LoginActivity2021::class.java)
    }

    private fun headerShows(main: MainActivity, name: String) {
        val header = d.page(main).settingsHeaderView
        d.waitUntil("the header to show $name") { header.accountName.text.toString() == name }
    }

    @Test
    fun facebookGraphUserPostsToTheServerAndSignsIn() {
        val main = d.accountTab()
        val login = loginScreen(main)
        // Graph's answer to the "me" request FacebookLoginCallback makes once the SDK's login
        // screen has given a token, handed to the handler that request is given.
        MultiCallback(1, login).onCompleted(JSONObject("""{"id":"fb-1","first_name":"Fay","last_name":"Bee","email":"fay@example.com"}"""), null)
        d.waitUntil("the login screen to close") { login.isFinishing }
        headerShows(main, "Fay Bee")
        assertEquals("fay@example.com", d.page(main).settingsHeaderView.accountEmail.text.toString())
    }

    @Test
    fun googleAnswerToRequest42SignsInWithItsIdToken() {
        val main = d.accountTab()
        val login = loginScreen(main)
        // What Google's sign-in screen (SignInHubActivity) answers to the request 42 the Google
        // button makes: the account, with the id token asked for.
        val claims = """{"sub":"g-1","email":"gus@example.com","given_name":"Gus","family_name":"Hall"}"""
        val idToken = listOf("""{"alg":"none"}""", claims, "sig").joinToString(".") {
            Base64.encodeToString(it.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        }
        val account = GoogleSignInAccount.zaa("g-1", idToken, "gus@example.com", "Gus Hall", "Gus", "Hall", null,
            System.currentTimeMillis() / 1000 + 3600, "g-1", emptySet<Scope>())
        shadowOf(login).callOnActivityResult(42, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        d.waitUntil("the login screen to close") { login.isFinishing }
        headerShows(main, "Gus Hall")
    }

    @Test
    fun microsoftAuthorizationCodeSignsInFromTheRelaunchedScreen() {
        installBrowser()
        val main = d.accountTab()
        val login = loginScreen(main)
        d.click(login, R.id.office_login_btn)
        val started = shadowOf(login).nextStartedActivityForResult
        assertEquals(0, started.requestCode)
        assertEquals(AuthorizationManagementActivity::class.java.name, started.intent.component!!.className)

        val request = AuthorizationRequest.jsonDeserialize(started.intent.getStringExtra("authRequest")!!)
        assertEquals(Uri.parse("example-mobile://auth"), request.redirectUri)
        val answer = AuthorizationResponse.Builder(request).setAuthorizationCode("ms-code-1").setState(request.state).build()
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, answer.toIntent())
        assertTrue(login.isFinishing)
        val relaunched = d.next(login, LoginActivity2021::class.java)
        d.waitUntil("the relaunched login screen to close") { relaunched.isFinishing }
        d.waitUntil("the app to be signed in") { d.app.userAccountModel.isLoggedIn }
        assertEquals(main.getString(R.string.edit_profile), d.page(main).settingsHeaderView.editProfileButton.text.toString())
    }

    /** A browser on the device, as AppAuth looks for one. */
    private fun installBrowser() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val browser = ComponentName("org.example.browser", "org.example.browser.Main")
        pm.installPackage(PackageInfo().apply {
            packageName = browser.packageName
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature("00"))
        })
        pm.addActivityIfNotPresent(browser)
        pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
            addDataScheme("https")
        })
    }
}
