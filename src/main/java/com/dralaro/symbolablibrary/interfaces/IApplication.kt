package com.dralaro.symbolablibrary.interfaces

import android.app.Activity
import android.content.Context
import com.dralaro.symbolablibrary.billing.IBillingManager
import com.dralaro.symbolablibrary.models.IKeywordHistory
import com.dralaro.symbolablibrary.models.IPersistence
import com.dralaro.symbolablibrary.models.IUserAccountModel
import com.dralaro.symbolablibrary.models.database.INoteFetchingStrategy
import com.dralaro.symbolablibrary.models.database.Note
import com.dralaro.symbolablibrary.networking.AndroidSubscriptionType
import com.dralaro.symbolablibrary.networking.INetworkClient
import com.dralaro.symbolablibrary.utils.Language
import java.util.Collection
import java.util.List
import k.a.b.a.d
import k.a.b.a.e
import k.a.b.a.h

/**
 * App-wide services and state that the shared library reads from the host application.
 */
interface IApplication
{
    val context: Context

    val mainActivityClass: java.lang.Class<*>

    val serverUrl: String

    val deviceId: String

    val buildNumber: String

    val appVersion: String

    // Selects the package name and validation endpoint used for subscription checks.
    val subscriptionType: AndroidSubscriptionType

    val accessToken: String

    val subscriptionToken: String

    val isOfflineMode: Boolean

    val userEmail: String
    
    val persistence: IPersistence

    val keywordHistory: IKeywordHistory

    val countryCode: String

    // Error reporting service used across the library.
    val errorHandler: e

    val telemetry: d

    val analytics: h

    val networkClient: INetworkClient

    val sessionCount: Int

    val language: Language

    val isSignedIn: Boolean

    val displayConfiguration: IInterfaceDisplayConfiguration

    val noteCount: Int

    val historyIds: List<Int>

    val userAccountModel: IUserAccountModel

    val noteRepository: INoteRepository

    val noteSyncJob: INoteSynchronizationJob

    // Decides which notes are fetched, apart from the repository that stores them.
    val noteFetchingStrategy: INoteFetchingStrategy

    val billingManager: IBillingManager

    val savedSolutionIds: List<Int>

    val favoriteIds: List<Int>

    fun reloadConfig()

    // Time of the last note sync.
    fun getLastSyncTime(): Long

    fun openSolutionsPage(query: String, fromWidget: Boolean, activity: Activity)

    fun openNoteEditor(userAlias: String, requestAddNew: Boolean, source: Activity, noteId: String)

    fun openNote(query: String, isAddNewNote: Boolean, activity: Activity, noteTaskDetailsIntent: Note)

    // Opens the paywall from the given activity; who identifies the caller, and the product ids
    // and price lines fill the offer.
    fun showSubscriptionScreen(
            activity: Activity,
            who: String,
            productIds: List<String>,
            pricePerMonth: String,
            pricePerYear: String,
            noticeLine: String)

    // Called once the billing flow has completed.
    fun onPostBillingFinished()

    fun clearCache()

    fun refreshSubscription()

    fun resetState()

    fun onForeground()

    fun onBackground()

    val tags: Collection<String>

    companion object
}
