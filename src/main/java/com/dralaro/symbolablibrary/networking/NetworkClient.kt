/*
 * Sends the app's account, notes and logging requests to the server. Most public methods build a
 * URL from the current server address, a path and the selected language, then hand a task to one
 * of two executors: importantExecutor for user actions and discardableExecutor for logs. Results
 * reach the caller through a callback or a Bolts Task that the task completes. playSessionId is
 * shared state: parseSessionCookie sets it from a login reply and addCookieHeaders sends it back
 * on later requests. The companion's postForm performs the blocking POST, and addCookieHeaders
 * builds the Cookie header from persisted settings.
 */
package com.dralaro.symbolablibrary.networking

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.Log

import app.AppContextProvider
import org.koin.core.context.GlobalContext
import app.network.tasks.AccessTokenInterceptor
import app.network.tasks.DetailedLogTask
import app.network.tasks.FetchJsonTask
import app.network.tasks.LogCameraEventTask
import app.network.tasks.LoginEvents
import app.network.tasks.LoginTask
import app.network.tasks.NetworkTask
import app.network.tasks.ServerRequestTask
import app.network.tasks.UserAccountTask
import app.network.tasks.UserActionTask

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dralaro.symbolablibrary.models.IUserAccountModel
import com.dralaro.symbolablibrary.models.Persistence
import com.dralaro.symbolablibrary.models.database.NotesCallback
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.views.Server
import com.dralaro.symbolablibrary.utils.Encoder
import com.dralaro.symbolablibrary.utils.ShareUtils

import app.wrapper.GestureHolder
import logging.CrashlyticsLogger
import org.koin.core.component.KoinComponent
import bolts.Task
import bolts.TaskCompletionSource

import java.math.BigDecimal
import java.math.RoundingMode
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.TimeUnit

import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Handles communication from the app with the network: user account functionality such as
 * sign-up, Google login, password reset and user field updates, fetching notes, and event logging.
 *
 * Requests run as tasks on the executors below.
 */
class NetworkClient(val application: AppContextProvider) : KoinComponent {

    /**
     * Resolved from Koin's global container at construction, so Koin must be started before a
     * NetworkClient is created.
     */
    val persistence: Persistence =
        GlobalContext.get().get()
    /**
     * Read once at construction, so a later language change is not reflected in URLs built from
     * languageCode; the provider must also be a Context for the cast to succeed.
     */
    val languageCode: String = application.language.getSelectedLanguage(application as Context)
    val deviceModel: String = ShareUtils.deviceName
    /**
     * For example, release "14" on SDK 34 gives "14 (34)".
     */
    val osVersion: String = "${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})"

    // use for user initiated event
    val importantExecutor: NetworkClientExecutor = NetworkClientExecutor(NetworkClientExecutor.ExecutorTypes.Important)

    // use for log info that can be dropped without consequence
    val discardableExecutor: NetworkClientExecutor = NetworkClientExecutor(NetworkClientExecutor.ExecutorTypes.Discardable)

    // executor with the DiscardOldest policy, currently unused
    @Suppress("unused")
    private val canBeDiscardedExecutor: NetworkClientExecutor = NetworkClientExecutor(NetworkClientExecutor.ExecutorTypes.DiscardOldest)

    /**
     * Redirects are not followed, so a 3xx reply reaches the caller as is; every call passes
     * through AccessTokenInterceptor, which receives this client.
     */
    val httpClient = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .followRedirects(false)
        .followSslRedirects(false)
        .addInterceptor(AccessTokenInterceptor(this))
        .build()

    /**
     * newBuilder shares the connection pool and interceptors of httpClient, so this client keeps
     * AccessTokenInterceptor and changes only the timeouts, to 5 s.
     */
    val shortTimeoutHttpClient = httpClient.newBuilder()
        .connectTimeout(5_000L, TimeUnit.MILLISECONDS)
        .readTimeout(5_000L, TimeUnit.MILLISECONDS)
        .build()

    val responseKey = "response"
    val graphKey = "graph"
    val idKey = "id"

    /**
     * Written by parseSessionCookie and read by addCookieHeaders; while it is null no PLAY_SESSION
     * cookie is sent.
     */
    var playSessionId: String? = null

    /** Held while the access token is refreshed, so concurrent 403s wait for one refresh. */
    val refreshLock = Any()

    /** How AccessTokenInterceptor's token refresh ended. */
    enum class RefreshResponse { Success, TemporaryFailure, LogoutUser }

    /**
     * Runs a LoginTask on importantExecutor; newUserRegistration marks a sign-up, and pageNameKey
     * is passed through to the task.
     */
    fun executeLogin(url: String, formEmailPw: Map<String, String>, callback: LoginEvents, loginType: IUserAccountModel.LoginType, pageNameKey: String, newUserRegistration: Boolean) {
        LoginTask(this, url, formEmailPw, callback, loginType, pageNameKey, newUserRegistration).executeOnExecutor(importantExecutor.executor)
    }

    // Stores the PLAY_SESSION cookie value of a successful response
    fun parseSessionCookie(response: Response, url: URL): Boolean {
        val responseCode = response.code
        val serverRequestMillis = response.sentRequestAtMillis
        val serverResponseMillis = response.receivedResponseAtMillis
        val durationMillis = serverResponseMillis - serverRequestMillis
        val durationTotalSeconds = durationMillis / 1_000.0
        // Response time in seconds to three decimals: a request sent at 1000 ms and answered at
        // 2345 ms gives 1.345.
        val durationRounded = BigDecimal(durationTotalSeconds).setScale(3, RoundingMode.HALF_EVEN).toDouble()

        // Any non-200 code closes the body here and returns false; on 200 the body stays open for
        // the caller to read and close.
        if (responseCode != 200) {
            response.body?.close()
            return false
        }

        // Only Set-Cookie headers mentioning PLAY_SESSION count, and only the first of them is
        // parsed.
        val cookies = response.headers("Set-Cookie")
            .filter { it.contains("PLAY_SESSION") }

        if (cookies.isNotEmpty()) {
            // Group 1 is the text between the first '=' and the next ';', so "PLAY_SESSION=abc123;
            // Path=/" yields "abc123"; a header with no ';' fails to match and sets playSessionId
            // to null.
            val playSession: String? = Regex("[^=]*=([^;]+);.*").matchEntire(cookies.first())?.groups?.get(1)?.value
            playSessionId = playSession
        }

        // A 200 with no PLAY_SESSION header still returns true and keeps the earlier session id.
        return true
    }

    fun fetchNotes(notesResponse: NotesCallback) {
        val url = application.server.url + "/api/notebookEntriesForMobileAll"
        NetworkTask(url, this, notesResponse).executeOnExecutor(importantExecutor.executor)
    }

    /**
     * Sends the Google ID token as a form field with login type Google; it is never treated as a
     * new registration.
     */
    fun loginWithGoogle(idRequestToken: String, reason: String, loginOrSignupResponse: LoginEvents) {
        val formEmailPw = hashMapOf("idRequestToken" to idRequestToken)
        val baseUrl = application.server.url + GOOGLE_URL + "?lang=${languageCode}"
        executeLogin(baseUrl, formEmailPw, loginOrSignupResponse, IUserAccountModel.LoginType.Google, reason, false)
    }

    /* Post log event for Ocr server */
    fun postOcrEvent(elapsedTime: Long, cameraSessionId: String, action: String, extraInfo: String) {
        // Always posts to the OCR production server, whatever server application.server points to.
        val baseUrl = Server.OcrProduction.url
        LogCameraEventTask(baseUrl, this, elapsedTime, cameraSessionId, action, extraInfo).executeOnExecutor(discardableExecutor.executor)
    }

    // Logs a registration funnel event; trailing null values are dropped and the remaining nulls become "Empty"
    fun logRegistrationEvent(action: RegistrationFunnelEvents, sourcePath: List<String>, reason: String, pageNameKey: String?, pageNumber: String?, cameraSessionId: String?, hasAccount: String?) {
        // Example: reason "r", pageNameKey null, pageNumber "3" and cameraSessionId null give
        // length 3 and values [r, Empty, 3]; with sourcePath [a, b] the label is
        // "a\tb\tr\tEmpty\t3".
        val list = listOf(reason, pageNameKey, pageNumber, cameraSessionId)
        val length = list.indexOfLast { it != null } + 1
        val valuesNoEmpties = if (length == 0) emptyList() else list.subList(0, length)
        val non_nullvalues = valuesNoEmpties.map{ it ?: "Empty" }
        val label = (sourcePath + non_nullvalues).joinToString("\t")
        // A non-null hasAccount is appended as one more tab-separated field.
        val labeled = hasAccount?.let { label + "\t" + it } ?: label

        action.eventName()
        // Sent with no query and zero response time; pageNameKey, pageNumber and cameraSessionId
        // are also passed as their own fields.
        DetailedLogTask(this,
            null,
            0L,
            LogActivityTypes.Registration,
            action.eventName(),
            labeled,
            pageNameKey,
            pageNumber,
            cameraSessionId,
            false,
            false).executeOnExecutor(discardableExecutor.executor)
    }

    /**
     * FetchJsonTask posts the email to the reset endpoint, and the reply goes to
     * resetRequestResponse.
     */
    fun requestPasswordReset(email: String, resetRequestResponse: GestureHolder) {
        val baseUrl = application.server.url + RESET_REQUEST_URL + "?lang=${languageCode}"
        val formEmailPw = hashMapOf("email" to email)
        FetchJsonTask(this, baseUrl, formEmailPw, resetRequestResponse).executeOnExecutor(importantExecutor.executor)
    }

    /**
     * The returned Task finishes when UserAccountTask sets a result or error on taskSource, so
     * callers chain on it instead of blocking.
     */
    fun signUp(email: String, password1: String, accessToken: String?): Task<String> {
        val taskSource = TaskCompletionSource<String>()
        val originalSignup = UserAccountTask(this, email, password1, accessToken, taskSource, 1)

        originalSignup.executeOnExecutor(importantExecutor.executor)

        return taskSource.task
    }

    /**
     * Signs in or signs up with an email and password; with tryReset it asks for a password-reset
     * email instead. The server's reply reaches callback as for any login.
     */
    fun loginOrSignupWithEmail(email: String, password: String, firstName: String, lastName: String, signUp: Boolean, tryReset: Boolean, callback: LoginEvents, reason: String) {
        // tryReset is checked first: with both flags set, only the email goes to the reset path
        // and newUserRegistration is false.
        val form = when {
            tryReset -> mapOf("email" to email)
            signUp -> mapOf("email" to email, "password" to password, "firstName" to firstName, "lastName" to lastName)
            else -> mapOf("email" to email, "password" to password)
        }
        val path = if (tryReset) RESET_REQUEST_URL else if (signUp) SIGNUP_URL else LOGIN_URL
        executeLogin(application.server.url + path + "?lang=${languageCode}", form, callback, IUserAccountModel.LoginType.Email, reason, signUp && !tryReset)
    }

    /**
     * makeVoid discards the task's result, so callers see only completion or failure.
     */
    fun ChangePasswordRequest(currentPassword: String, password: String, password2: String): Task<Void> {
        val taskSource = TaskCompletionSource<Any?>()
        UserAccountTask(this, currentPassword, password, password2, taskSource, UserAccountTask.CHANGE_PASSWORD).executeOnExecutor(importantExecutor.executor)
        return taskSource.task.makeVoid()
    }

    /** Cancels the account's web subscription. */
    fun setAccountForUnsubscribe(): Task<Any?> {
        val taskSource = TaskCompletionSource<Any?>()
        UserActionTask(this, taskSource, UserActionTask.UNSUBSCRIBE).executeOnExecutor(importantExecutor.executor)
        return taskSource.task
    }

    /**
     * Logs a user action to the detailed log: its type, action and further info, and the query and
     * response time of the request it concerns, if any.
     */
    fun logActivity(type: LogActivityTypes, action: String, info: String = "", query: String = "", responseTimeMs: Long = 0L) {
        // The registration-only fields (page name, page number, camera session) are passed as
        // null.
        DetailedLogTask(this, query, responseTimeMs, type, action, info, null, null, null, false, false)
            .executeOnExecutor(discardableExecutor.executor)
    }

    /**
     * ServerRequestTask sends one field and value, and completes the returned Task through
     * taskSource.
     */
    fun updateUserField(field: UserField, value: String): Task<String> {
        val taskSource = TaskCompletionSource<String>()
        val userUpdate = ServerRequestTask(this, field, value, taskSource)

        userUpdate.executeOnExecutor(importantExecutor.executor)

        return taskSource.task
    }

    /**
     * Blocks until the response arrives, so it must run off the main thread; the caller must close
     * the returned Response.
     */
    @Throws(MalformedURLException::class)
    fun postFormWithClient(urlString: String, form: Map<String, String?>): Response {
        return postForm(urlString, form, httpClient)
    }

    fun isValidJson(message: String): Boolean {
        return try {
            // The result is discarded; only a JsonSyntaxException marks the text as invalid, and
            // other exceptions propagate.
            Gson().fromJson(message, Object::class.java)
            true
        } catch (ex: JsonSyntaxException) {
            ex.printStackTrace()

            val crashlytics = FirebaseCrashlytics.getInstance()
            // Priority 4 equals Log.INFO; the whole response text is written to the log.
            CrashlyticsLogger.log(crashlytics, 4, "NetworkClient", "JSON parse failure! ---- response: $message")
            false
        }
    }

    companion object {
        val jpegMediaType = "image/jpeg".toMediaTypeOrNull()

        /**
         * Logs a failed request; with record set it is also recorded in Crashlytics as a
         * non-fatal.
         */
        fun logNetworkError(e: Exception, record: Boolean) {
            // Every failure is logged at WARN; it is recorded as a non-fatal exception only when
            // record is true.
            CrashlyticsLogger.log(FirebaseCrashlytics.getInstance(), Log.WARN, "NetworkClient", "Request failed: $e")
            if (record) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        @Throws(MalformedURLException::class)
        fun postForm(urlString: String, resetForm: Map<String, String?>, httpClient: OkHttpClient): Response {
            // URL() throws MalformedURLException for a bad address before any request is made.
            val request = Request.Builder().url(URL(urlString))
            val forms = FormBody.Builder()

            for ((key, value) in resetForm) {
                // A null form value is sent as an empty string, so its key is still present in the
                // body.
                forms.add(key, value ?: "")
            }

            // execute() is synchronous and returns the Response for the caller to read and close.
            val response = httpClient.newCall(
                request.post(forms.build()).build()
            ).execute()

            return response
        }

        // add cookies to the passed in URL headers
        fun addCookieHeaders(networkCli: NetworkClient, builder: Request.Builder, logout: Boolean, addSubscription: Boolean): String? {
            // Every read here casts application to ApplicationBase, so any other provider type
            // fails with ClassCastException.
            val version = (networkCli.application as ApplicationBase).appVersion
            val build = (networkCli.application as ApplicationBase).appBuild

            // For example, version "9.1" with build "300" gives "Graphing Calculator/9.1.300".
            val appStringForDralaro = "Graphing Calculator/$version.$build"
            val installId = (networkCli.application as ApplicationBase).installationId

            // checks for current orientation
            val context = (networkCli.application as ApplicationBase).applicationContext
            val orientationString: String =
                when (context.resources.configuration.orientation) {
                    Configuration.ORIENTATION_LANDSCAPE -> "landscape"
                    Configuration.ORIENTATION_PORTRAIT -> "portrait"
                    else -> "unknown"
            }

            var storeApproved = "false"
            // True when either an app purchase is connected or a web subscription is active.
            if (networkCli.persistence.isConnected || networkCli.persistence.isWebSubscribed) {
                storeApproved = "true"
            }

            // Stored as a long with a default of 5, which is sent as "5".
            val numDecimal =
                networkCli.persistence.getLongPreference("numDecimal", 5L).toInt().toString()

            // mutableMapOf keeps insertion order, so cookies go out in this order, followed by the
            // optional ones added below.
            val cookies = mutableMapOf(
                "sy.platform" to "Android",
                "sy.app" to appStringForDralaro,
                "sy.device" to networkCli.deviceModel,
                "sy.os" to networkCli.osVersion,
                "sy.installation" to installId,
                "sy.orientation" to orientationString,
                "sy.store.approved" to storeApproved,
                "sy2.decimal" to numDecimal
            )

            val playSessionId = networkCli.playSessionId
            if (playSessionId != null) {
                cookies["PLAY_SESSION"] = playSessionId
            }

            var token: String? = null

            if (logout) {
                // On logout the stored logout token is sent, or an empty value if there is none,
                // and the returned token stays null.
                cookies["sy.token"] = networkCli.persistence.logoutToken ?: ""
            } else {
                // Outside logout the stored access token is sent only if present; otherwise no
                // sy.token cookie is added.
                token = networkCli.persistence.getStringPreference("AccessToken")
                if (token != null) {
                    cookies["sy.token"] = token
                }
            }

            // purchase information for an app purchase or a store subscription
            if (addSubscription) {
                // isConnected is checked first, so when both states hold only sy.opt is sent and
                // the store subscription cookies are left out.
                if (networkCli.persistence.isConnected) {
                    val purchaseId = networkCli.persistence.getStringPreference("app_purchased_token")
                    cookies["sy.opt"] = purchaseId ?: ""
                } else if (networkCli.persistence.isWebSubscribed) {
                    val purchaseToken = networkCli.persistence.getStringPreference("googlePlayPurchaseToken")
                    cookies["sy.spt"] = purchaseToken ?: ""
                    val skuId = networkCli.persistence.getStringPreference("googlePlaySubscribedSku")
                    cookies["sy.spid"] = skuId ?: ""
                }
            }

            // Runs of whitespace, commas and semicolons become one underscore before URL encoding,
            // so "Pixel 7, Pro" becomes "Pixel_7_Pro"; pairs are joined with ";" and no space.
            val cookieString = cookies
                .map { (key, value) -> "$key=${Encoder.encodeForUrl(value.replace("[\\s,;]+".toRegex(), "_"))}" }
                .joinToString(";")
            // Removing the header first means a second call on the same builder replaces the
            // Cookie header instead of adding another one.
            builder.removeHeader("Cookie")
            builder.addHeader("Cookie", cookieString)

            // Returns the access token that was sent, or null on logout or when none is stored.
            return token
        }
    }
}

/**
 * Paths appended to the server URL, each followed by the lang query parameter.
 */
private const val GOOGLE_URL = "/googleMobileAuth"
private const val LOGIN_URL = "/mobileLogin"
private const val SIGNUP_URL = "/mobileSignup"
private const val RESET_REQUEST_URL = "/resetRequest"
