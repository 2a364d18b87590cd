/*
 * Keeps the signed-in user's account state: the connected id and tokens live in Persistence
 * preferences, the last fetched UserData is held in memory, and changes are broadcast as named
 * notifications through the application's event listener. refresh and onLogin start getAccount,
 * whose network task feeds onUserInfoFetched through TaskContinuation. That method copies the
 * fetched fields into preferences, decides web subscription status and completes the source behind
 * initialUserDataTask. Each refresh replaces that source, so a waiter should read
 * initialUserDataTask after calling refresh. clearSession wipes local session data and fires a
 * logout request.
 */
package com.dralaro.symbolablibrary.models

import android.content.Context
import android.util.Log
import app.AppContextProvider
import app.login.ui.MultiActionCallable
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.models.userdata.UserData
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.networking.UserField
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.views.Server
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext
import app.network.tasks.NetworkTask
import app.network.tasks.UserActionTask
import bolts.Task
import bolts.TaskCompletionSource
import logging.CrashlyticsLogger
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import okhttp3.Request

class UserAccountModel(private val application: AppContextProvider) : IUserAccountModel, KoinComponent {
    companion object Notifications {
        const val UserInfoChangeNotification = "UserInfoChangedNotification"
        const val SubscriptionChangeNotification = "SubscriptionChangeNotification"
        const val WebNotesMergedNotification = "WebNotesMergedNotification"
        /**
         * Has the same text as WebNotesMergedNotification; onUserInfoFetched looks it up in the
         * user's dismissed notifications.
         */
        const val WebNotesMergedNotificationKey = "WebNotesMergedNotification"

        /** Runs once a refresh's user-info fetch has been handled: logs message. */
        @JvmStatic
        fun onTaskCompleted(model: UserAccountModel, message: String): Any? {
            // Appends connectedId so the log line ties to an account; the id is empty when logged
            // out.
            CrashlyticsLogger.log(FirebaseCrashlytics.getInstance(), Log.INFO, "UserAccountModel", "$message (${model.connectedId})")
            return null
        }
    }

    /**
     * The last known web subscription state; it is compared with fresh data so
     * SubscriptionChangeNotification is posted only on a change.
     */
    private var mWebSubscribed = false
    /**
     * Resolved from Koin's global context at construction, so Koin must already be started when
     * this model is built.
     */
    private val persistence = GlobalContext.get().get<Persistence>()

    /**
     * An empty connectedID preference means logged out, and clearSession writes exactly that.
     */
    override val isLoggedIn: Boolean
        get() = connectedId.isNotEmpty()

    override var userData: UserData? = null
        private set
    /**
     * Stays pending until a logout, a fetch failure or a handled fetch completes it.
     */
    private var doneGettingInitialUserDataTaskCompletionSource = TaskCompletionSource<String>()

    override fun refresh() {
        // A task read from initialUserDataTask before this line belongs to the old source, not to
        // this refresh.
        doneGettingInitialUserDataTaskCompletionSource = TaskCompletionSource<String>()

        if (!isLoggedIn) {
            if (mWebSubscribed) {
                mWebSubscribed = false
                application.eventListener.postNotification(Notifications.SubscriptionChangeNotification)
            }

            // result is not used here
            persistence.hasMobileSubscription()

            // setResult is safe here because the source was created a few lines above and cannot
            // be completed yet.
            doneGettingInitialUserDataTaskCompletionSource.setResult("User not logged in")
            application.eventListener.postNotification(Notifications.UserInfoChangeNotification)
        } else {
            // Bolts onSuccess skips the callable when getAccount's task faults or is cancelled.
            getAccount().onSuccess(MultiActionCallable(3, this, "User data refreshed"))
        }
    }

    override fun clearSession() {
        persistence.setStringPreference("connectedID", "")
        userData = null
        // trySetResult, because a finished refresh may already have completed the source.
        doneGettingInitialUserDataTaskCompletionSource.trySetResult("User logged out")
        // Requires the application to be an ApplicationBase; any other type throws
        // ClassCastException.
        val app = application as ApplicationBase
        app.noteRepository.clearNotes()
        mWebSubscribed = false
        application.eventListener.postNotification(Notifications.SubscriptionChangeNotification)
        application.eventListener.postNotification(Notifications.UserInfoChangeNotification)
        // Without an initialised Facebook SDK there is no Facebook session, and LoginManager would throw.
        if (FacebookSdk.isInitialized()) LoginManager.getInstance().logOut()
        // The logout request sends this token (logoutToken) so the server ends it; the app keeps none.
        persistence.setStringPreference("logoutToken", persistence.getStringPreference("AccessToken"))
        persistence.setStringPreference("AccessToken", null)

        val client = application.networkClient
        // Always targets the production server; the request runs on the important executor and its
        // outcome is not awaited.
        val url = Server.Production.url + "/logout?isMobile=true"
        val request = Request.Builder().get().url(url).build()
        val call = client.httpClient.newCall(request)
        NetworkTask(call, client, url).executeOnExecutor(client.importantExecutor.executor)
    }

    /** Forgets the fetched user data (the avatar upload calls it); the next getAccount fills it again. */
    fun clearCache() {
        userData = null
    }

    override fun getAccount(): Task<Any?> {
        val client = application.networkClient
        val url = Server.Production.url + "/api/user/info"
        val source = TaskCompletionSource<Any?>()
        NetworkTask(client, url, source).executeOnExecutor(client.importantExecutor.executor)
        // continueWith runs even when the fetch faults, so onUserInfoFetched also sees failures.
        return source.task.continueWith(TaskContinuation(0, this))
    }

    /**
     * A missing preference reads as an empty string, which counts as logged out.
     */
    val connectedId: String
        get() {
            val connectedId = persistence.getStringPreference("connectedID")
            return connectedId ?: ""
        }

    fun onUserInfoFetched(t: Task<*>) {
        // On failure the previous userData and preferences are left as they were.
        if (t.isFaulted) {
            doneGettingInitialUserDataTaskCompletionSource.trySetResult("User data fetch failed")
            return
        }

        // If the user logged out while the fetch was in flight, the fetched data is dropped.
        if (!isLoggedIn) {
            userData = null
            doneGettingInitialUserDataTaskCompletionSource.trySetResult("User not logged in")
            return
        }

        val data = t.result as UserData
        userData = data

        // The user counts as subscribed only while throughWithGrace is in the future. The stored
        // date is through, or throughWithGrace when through is null. For example, through ten days
        // ago and grace ending in two days gives subscribed, with through stored. With no
        // subscription or no grace date the result is false and the date is null.
        var subscriptionDate: Date? = null
        val isSubscribed = data.subscription?.run {
            throughWithGrace?.run {
                val now = Date()
                val isSubscribed = now.before(this)
                subscriptionDate = data.subscription?.through ?: this
                isSubscribed
            }
        } ?: false
        val subscriptionType = data.subscription?.subscriptionType ?: ""

        persistence.setDatePreference("subscriptionThrough", subscriptionDate)
        persistence.setStringPreference("subscriptionType", subscriptionType)
        persistence.setStringPreference("firstName", data.firstName)
        persistence.setStringPreference("lastName", data.lastName)
        persistence.setDatePreference("registrationDate", data.registrationDate)
        persistence.setStringPreference("userEmail", data.email)
        val webSubscriptionSource = data.subscription?.source ?: ""

        persistence.setStringPreference("webSubscriptionSource", webSubscriptionSource)
        persistence.setBooleanPreference("userHasPassword", data.hasPassword)
        persistence.setDatePreference("subscriptionBilling", data.subscription?.date)
        persistence.setDatePreference("subscriptionNextBilling", data.subscription?.nextBilling)
        // Falls back to 5 decimals when the user has no settings.
        val numDecimals = data.settings?.numDecimalDisplay ?: 5
        persistence.setLongPreference(numDecimals.toLong(), "numDecimal")

        // Persisted so isSubscribed can answer after a restart, before any fetch.
        persistence.setBooleanPreference("isWebSubscribed", isSubscribed)

        // Posts only when the state actually flips.
        if (isSubscribed != mWebSubscribed) {
            mWebSubscribed = isSubscribed
            application.eventListener.postNotification(Notifications.SubscriptionChangeNotification)
        }

        if (!isSubscribed) {
            // result is not used here
            persistence.hasMobileSubscription()
        }

        // UserActionTask runs only while the user has not dismissed the web-notes-merged
        // notification.
        if (!data.dismissedNotifications.contains(Notifications.WebNotesMergedNotificationKey)) {
            val client = application.networkClient
            UserActionTask(client).executeOnExecutor(client.importantExecutor.executor)
        }
        // Completed once the preferences hold the new data; a fetch outside refresh() (getAccount)
        // may find the task already completed.
        doneGettingInitialUserDataTaskCompletionSource.trySetResult("Done")

        application.eventListener.postNotification(Notifications.UserInfoChangeNotification)
    }

    override val initialUserDataTask: Task<String>
        get() = doneGettingInitialUserDataTaskCompletionSource.task

    /**
     * Either the in-memory flag or the stored preference is enough, so a value persisted earlier
     * still counts before this session fetches.
     */
    override val isSubscribed: Boolean
        get() = mWebSubscribed || persistence.getBooleanPreference("isWebSubscribed", false)

    /**
     * Builds a title and date text from stored preferences. A PayPal source picks the web format
     * string. An empty type gives the cancelled text; a type containing "annual" or "monthly" uses
     * the yearly or monthly word; any other type drops "Dralaro", so "DralaroPro" becomes "Pro".
     * The date is filled only when subscribed and a through date is stored. A stored date with a
     * non-empty type while not subscribed replaces the title with the expired text.
     */
    fun getSubscriptionInfo(context: Context): Pair<String, String> {
        val subscriptionType = persistence.getStringPreference("subscriptionType") ?: ""
        var subscriptionDate = ""
        val until = persistence.getDatePreference("subscriptionThrough")
        val webSourceId = persistence.getStringPreference("webSubscriptionSource") ?: ""
        val formatString = if (webSourceId == "PayPal") {
            context.getString(R.string.web_subscription_info_format)
        } else {
            context.getString(R.string.subscription_info_format)
        }
        val cleanedTitle = subscriptionType.replace("Dralaro", "")
        var title: String
        if (subscriptionType.isEmpty()) {
            title = context.getString(R.string.canceled_active_subscription)
        } else if (subscriptionType.lowercase(Locale.ROOT).contains("annual")) {
            val interval = context.getString(R.string.yearly)
            title = String.format(formatString, interval)
        } else if (subscriptionType.lowercase(Locale.ROOT).contains("monthly")) {
            val interval = context.getString(R.string.monthly)
            title = String.format(formatString, interval)
        } else {
            title = String.format(formatString, cleanedTitle)
        }
        if (until != null) {
            if (isSubscribed) {
                // MEDIUM style in the device's default locale.
                subscriptionDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(until)
            } else if (!subscriptionType.isEmpty()) {
                title = context.getString(R.string.subscription_expired)
            }
        }
        return Pair(title, subscriptionDate)
    }

    override fun onLogin(connectedId: String, accessToken: String?) {
        // Stored first so that refresh below sees the user as logged in.
        persistence.setStringPreference("connectedID", connectedId)

        // A null or blank token keeps any token stored earlier.
        if (accessToken != null && !accessToken.isBlank()) {
            persistence.setStringPreference("AccessToken", accessToken)
        }
        application.eventListener.postNotification(Notifications.SubscriptionChangeNotification)

        refresh()
        // The notebook syncs only for a logged-in user, which the user is from here on.
        (application as ApplicationBase).refreshNotebook()
    }

    /**
     * Sends the first name, then the last name only if the first succeeded. Each name is saved
     * locally only after its own update succeeds. A failure skips the later steps and faults the
     * returned task.
     */
    fun updateName(firstName: String, lastName: String): Task<Unit> {
        return application.networkClient.updateUserField(UserField.FirstName, firstName)
                .onSuccessTask {
                    persistence.setStringPreference("firstName", firstName)
                    application.networkClient.updateUserField(UserField.LastName, lastName)
                }
                .onSuccess {
                    persistence.setStringPreference("lastName", lastName)
                }
    }
}
