package com.dralaro.symbolablibrary.account

import android.app.Activity
import android.content.ComponentName
import android.content.IntentFilter
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.activities.MainActivity
import com.dralaro.graphingcalculator.fragments.InformationPageFragment
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.StandIn
import standin.StandInServer
import java.time.Duration

/**
 * Drives the app from MainActivity's account tab against a server stand-in, and talks to the
 * stand-in directly (as another device would) to set up and read back accounts.
 */
internal class AccountTabDriver(private val standIn: StandIn) {
    /**
     * Read anew on each call, from the rule's server and the app's instance.
     */
    val server: StandInServer get() = standIn.server
    val app: GraphingCalculatorApp get() = GraphingCalculatorApp.instance

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * For work that ends on a server reply, which one idle of the main looper does not wait for;
     * gives up after timeoutMs, 15 s by default.
     */
    fun waitUntil(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) = standin.waitUntil(what, Duration.ZERO, timeoutMs, done)

    /** The app from its main screen, on tab 3. */
    fun accountTab(): MainActivity {
        // setup() runs the activity through create, start and resume.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The first idle lets the pager get its pages before the tab is switched.
        main.viewPager.currentItem = 3
        idle()
        return main
    }

    fun page(main: MainActivity): InformationPageFragment =
        main.supportFragmentManager.fragments.filterIsInstance<InformationPageFragment>().single()

    /** Runs the menu row with this accessibility label through the adapter's own row view. */
    fun clickRow(main: MainActivity, label: String) {
        val page = page(main)
        val adapter = page.accountAdapter
        val position = adapter.items.indexOfFirst { it.accessibilityLabel == label }
        check(position >= 0) { "no row $label in ${adapter.items.map { it.accessibilityLabel }}" }
        val list = page.requireView().findViewById<android.widget.ListView>(R.id.information_list)
        // The row's view is built anew from the adapter, so the row need not be laid out in the
        // list to be clicked.
        adapter.getView(position, null, list).performClick()
        idle()
    }

    /** Builds the activity [from] started last, as Android would, and runs it to resumed. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T = nextController(from, type).get()

    fun <T : Activity> nextController(from: Activity, type: Class<T>): ActivityController<T> {
        // nextStartedActivity takes the intent off the queue; a second call answers the one after
        // it, or null.
        val intent = shadowOf(from).nextStartedActivity
        assertNotNull("nothing was started", intent)
        check(intent.component?.className == type.name) { "started ${intent.component}, not ${type.name}" }
        return Robolectric.buildActivity(type, intent).setup().also { idle() }
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** Touches the view's middle through the activity's window, as a finger does. */
    fun tap(activity: Activity, id: Int) {
        val view = activity.findViewById<View>(id)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        // Both events carry the same down time, so the up belongs to the same gesture.
        val time = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(time, time, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0)
            activity.window.decorView.dispatchTouchEvent(event)
            // The event is recycled only after the window has dispatched it.
            event.recycle()
        }
        idle()
    }

    /** The header's "edit profile" button; answers the screen it opened, of [type]. */
    fun <T : Activity> editProfile(main: MainActivity, type: Class<T>): T {
        page(main).settingsHeaderView.editProfileButton.performClick()
        return next(main, type)
    }

    /** Signs in with an email and password on [login], by default the one the header's button opens. */
    fun signIn(main: MainActivity, email: String, password: String, login: LoginActivity2021 = editProfile(main, LoginActivity2021::class.java)) {
        click(login, R.id.continue_with_email)
        type(login, R.id.login_email_et, email)
        type(login, R.id.password_et, password)
        click(login, R.id.reset_btn)
        // Waits for both the screen closing and the user data arriving, since either can come
        // first.
        waitUntil("the sign-in") { login.isFinishing && app.userAccountModel.userData != null }
    }

    /** The account tab, signed in to an account made elsewhere; answers the account's jwt there. */
    fun signedInTab(email: String = "ann@example.com", password: String = "secret123"): Pair<MainActivity, String> {
        val jwt = signUpElsewhere(email, password, "Ann", "Lee")
        val main = accountTab()
        signIn(main, email, password)
        return main to jwt
    }

    /** An app on the device that handles [filter] (a store, a mail app). */
    fun installApp(component: ComponentName, filter: IntentFilter) {
        val pm = shadowOf(app.packageManager)
        // The activity is added before its filter, so the filter has a known activity to hang on.
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, filter)
    }

    /**
     * The cast fails if no dialog was shown or the latest is not an AppCompat AlertDialog.
     */
    fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    fun dialogMessage(): String = latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Waits for a dialog showing [message] (dialogs are shown from the UI thread). */
    fun waitForDialog(message: String) = waitUntil("a dialog saying \"$message\"") {
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.let { dialogMessage() } == message
    }

    fun pressDialog(which: Int) {
        latestDialog().getButton(which).performClick()
        idle()
    }

    // ---- the stand-in, reached directly

    /** Posts a form to the stand-in, with the jwt as the app sends it; answers the JSON reply. */
    fun post(path: String, form: Map<String, String>, jwt: String? = null): JsonObject {
        val c = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        if (jwt != null) c.setRequestProperty("Cookie", "sy.token=$jwt")
        c.outputStream.use { out ->
            out.write(form.entries.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray())
        }
        // HttpURLConnection throws on inputStream for error statuses, so errors are read from
        // errorStream and their JSON, such as an alert, is answered.
        val stream = if (c.responseCode < 400) c.inputStream else c.errorStream
        return JsonParser.parseString(stream.bufferedReader().readText()).asJsonObject
    }

    fun signUpElsewhere(email: String, password: String, first: String, last: String): String =
        post("/mobileSignup", mapOf("email" to email, "password" to password, "firstName" to first, "lastName" to last))["jwt"].asString

    fun signInElsewhere(email: String, password: String): JsonObject =
        post("/mobileLogin", mapOf("email" to email, "password" to password))

    fun saveGraphElsewhere(jwt: String, title: String) {
        // The title is put into the JSON unescaped, so a title with a quote makes graphJson
        // invalid.
        post("/api/notebook/saveGraph", mapOf("graphId" to "", "graphJson" to "{\"title\":\"$title\"}", "isMobile" to "true"), jwt)
    }

    fun userInfo(jwt: String): JsonObject = post("/api/user/info", emptyMap(), jwt)

    /** How many notes the account keeps on the server. */
    fun notebookOnServer(jwt: String): Int {
        val c = URL(server.baseUrl() + "/api/notebookEntriesForMobileAll").openConnection() as HttpURLConnection
        c.setRequestProperty("Cookie", "sy.token=$jwt")
        // A plain GET; the reply is a JSON array of notes, and its size is the count.
        return JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonArray.size()
    }

    /** The titles of the notes in the app's notebook database. */
    fun notebookTitles(): List<String?> =
        app.noteRepository.getNotes(app.noteRepository.createSelectionFilter()).map { it.display }
}
