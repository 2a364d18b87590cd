package com.dralaro.symbolablibrary.models

import android.content.Context
import app.AppContextProvider
import app.login.ui.MultiActionCallable
import com.facebook.login.LoginManager
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.models.database.NoteRepository
import com.dralaro.symbolablibrary.models.userdata.UserData
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.networking.UserField
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.views.Server
import component.LanguageHost
import core.ServiceLocator
import locator.GlobalLocator
import registry.DependencyContainer
import app.network.tasks.NetworkTask
import app.network.tasks.UserActionTask
import tasks.Task2
import tasks.TaskSource
import util.Preconditions
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import okhttp3.Request

class UserAccountModel(private val application: AppContextProvider) : IUserAccountModel, LanguageHost {
    companion object Notifications {
        const val UserInfoChangeNotification = "UserInfoChangedNotification"
        const val SubscriptionChangeNotification = "SubscriptionChangeNotification"
        const val WebNotesMergedNotification = "WebNotesMergedNotification"
        const val WebNotesMergedNotificationKey = "WebNotesMergedNotification"
    }

    private var mWebSubscribed = false
    private val persistence = (GlobalLocator.current().registry as DependencyContainer)
            .rootScope.resolve(null, null, Persistence::class) as Persistence

    override fun isLoggedIn(): Boolean {
        // Logged in means a non-empty stored connectedID; clearSession writes an empty string
        // rather than removing it.
        return connectedId.isNotEmpty()
    }

    var userData: UserData? = null
        private set
    private var doneGettingInitialUserDataTaskCompletionSource = TaskSource()

    override fun refresh() {
        // A fresh source per refresh, so initialUserDataTask reflects only the latest fetch;
        // earlier holders keep the old task.
        doneGettingInitialUserDataTaskCompletionSource = TaskSource()

        if (!isLoggedIn()) {
            if (mWebSubscribed) {
                mWebSubscribed = false
                Preconditions.postNotification((application as ApplicationBase).notificationCenter, Notifications.SubscriptionChangeNotification)
            }

            // result is not used here
            persistence.hasMobileSubscription()

            // Completes the initial-data task even when logged out, so waiters on
            // initialUserDataTask are never left hanging.
            doneGettingInitialUserDataTaskCompletionSource.setResult("User not logged in")
            Preconditions.postNotification((application as ApplicationBase).notificationCenter, Notifications.UserInfoChangeNotification)
        } else {
            accountTask().onSuccess(MultiActionCallable(3))
        }
    }

    override fun clearSession() {
        // Cleared first so isLoggedIn is false for any listener reacting to the notifications
        // below.
        persistence.setStringPreference("connectedID", "")
        userData = null
        doneGettingInitialUserDataTaskCompletionSource.setResult("User logged out")
        val app = application as ApplicationBase
        app.paywallAccess.clear()
        (app.dataLayer as NoteRepository).clearNotes()
        mWebSubscribed = false
        Preconditions.postNotification((application as ApplicationBase).notificationCenter, Notifications.SubscriptionChangeNotification)
        Preconditions.postNotification((application as ApplicationBase).notificationCenter, Notifications.UserInfoChangeNotification)
        LoginManager.getInstance().logOut()

        val client = (application as ApplicationBase).networkLayer as NetworkClient
        // The server logout is sent without waiting; local state is already cleared whatever its
        // outcome.
        val url = Server.Production.baseUrl + "/logout?isMobile=true"
        val request = Request.Builder().get().url(url).build()
        val call = client.httpClient.newCall(request)
        NetworkTask(call, client, url).executeOnExecutor(client.executors.networkExecutor)
    }

    override fun accountTask(): Task2 {
        val client = (application as ApplicationBase).networkLayer as NetworkClient
        val url = Server.Production.baseUrl + "/api/user/info"
        val source = TaskSource()
        NetworkTask(client, url, source).executeOnExecutor(client.executors.networkExecutor)
        // Continuation 0 routes the finished fetch into onUserInfoFetched.
        return source.task.continueWith(TaskContinuation(0, this))
    }

    val connectedId: String
        get() {
            val connectedId = persistence.getStringPreference("connectedID")
            return connectedId ?: ""
        }

    fun onUserInfoFetched(t: Task2) {
        // A failed fetch still completes the task but leaves userData and stored preferences
        // untouched.
        if (t.isFailed) {
            doneGettingInitialUserDataTaskCompletionSource.setResult("User data fetch failed")
            return
        }

        // The session may have been cleared while the request was in flight; drop the result
        // rather than store a logged-out user's data.
        if (!isLoggedIn()) {
            userData = null
            doneGettingInitialUserDataTaskCompletionSource.setResult("User not logged in")
            return
        }

        val data = t.result as UserData
        userData = data
        doneGettingInitialUserDataTaskCompletionSource.setResult("Done")

        var subscriptionDate: Date? = null
        // Subscribed only while now is before throughWithGrace; no subscription or no grace date
        // gives false and a null stored date.
        val isSubscribed = data.subscription?.run {
            throughWithGrace?.run {
                val now = Date()
                val isSubscribed = now.before(this)
                // The stored date prefers the plain through date and falls back to the grace date,
                // so a lapsed user can still show an expiry.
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
        // Falls back to 5 decimals when the account has no settings.
        val numDecimals = data.settings?.numDecimalDisplay ?: 5
        persistence.setLongPreference(numDecimals, "numDecimal")

        persistence.setBooleanPreference("isWebSubscribed", isSubscribed)

        // Posts only on an actual change, so listeners are not woken on every refresh.
        if (isSubscribed != mWebSubscribed) {
            mWebSubscribed = isSubscribed
            Preconditions.postNotification((application as ApplicationBase).notificationCenter, Notifications.SubscriptionChangeNotification)
        }

        if (!isSubscribed) {
            // result is not used here
            persistence.hasMobileSubscription()
        }

        // Sends the user action only while the notes-merged notice is not yet dismissed.
        if (!data.dismissedNotifications.contains(Notifications.WebNotesMergedNotificationKey)) {
            val client = (application as ApplicationBase).networkLayer as NetworkClient
            UserActionTask(client).executeOnExecutor(client.executors.networkExecutor)
        }

        Preconditions.postNotification((application as ApplicationBase).notificationCenter, Notifications.UserInfoChangeNotification)
    }

    val initialUserDataTask: Task2
        get() = doneGettingInitialUserDataTaskCompletionSource.task

    override fun isSubscribed(): Boolean {
        // Falls back to the stored flag so a subscription shows before the first fetch of this
        // session completes.
        return mWebSubscribed || persistence.getBooleanPreference("isWebSubscribed", false)
    }

    override fun getServiceLocator(): ServiceLocator {
        return GlobalLocator.current()
    }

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
        // A date is shown only while subscribed; a past subscription with a type is retitled as
        // expired.
        if (until != null) {
            if (isSubscribed()) {
                subscriptionDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(until)
            } else if (!subscriptionType.isEmpty()) {
                title = context.getString(R.string.subscription_expired)
            }
        }
        return Pair(title, subscriptionDate)
    }

    fun onLogin(connectedId: String, accessToken: String?) {
        persistence.setStringPreference("connectedID", connectedId)

        // A null or blank token keeps any previously stored one.
        if (accessToken != null && !accessToken.isBlank()) {
            persistence.setStringPreference("AccessToken", accessToken)
        }
        Preconditions.postNotification((application as ApplicationBase).notificationCenter, Notifications.SubscriptionChangeNotification)

        refresh()
    }

    /**
     * Last name is sent only after the first name succeeds; each is stored locally only after its
     * own update succeeds, so a failure can leave them split.
     */
    fun updateName(firstName: String, lastName: String): Task2 {
        return ((application as ApplicationBase).networkLayer as NetworkClient).updateUserField(UserField.FirstName, firstName)
                .onSuccessTask {
                    persistence.setStringPreference("firstName", firstName)
                    ((application as ApplicationBase).networkLayer as NetworkClient).updateUserField(UserField.LastName, lastName)
                }
                .onSuccess {
                    persistence.setStringPreference("lastName", lastName)
                }
    }
}
