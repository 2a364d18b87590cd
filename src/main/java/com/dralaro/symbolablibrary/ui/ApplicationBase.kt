package com.dralaro.symbolablibrary.ui

import android.app.Application
import analytics.AnalyticsTracker
import com.calculator.common.interfaces.IAnalytics
import com.dralaro.symbolablibrary.ui.analytics.Firebase
import app.AppContextProvider
import com.dralaro.symbolablibrary.models.InterfaceDisplayConfiguration
import com.dralaro.symbolablibrary.models.KeypadHistory
import com.dralaro.symbolablibrary.models.KeywordHistory
import com.dralaro.symbolablibrary.models.Persistence
import com.dralaro.symbolablibrary.models.UserAccountModel
import com.dralaro.symbolablibrary.models.commands.ButtonsCommandsLibrary
import com.dralaro.symbolablibrary.models.database.DataController
import com.dralaro.symbolablibrary.models.database.NoteRepository
import com.dralaro.symbolablibrary.models.database.NoteSynchronizationJob
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.views.Server
import com.dralaro.symbolablibrary.utils.EventListener
import org.koin.core.context.GlobalContext
import java.util.UUID

/**
 * The application's app-wide services. Subclasses start Koin (with persistenceModel) before
 * calling onCreate, and set up their own data sources in initDataSources.
 */
abstract class ApplicationBase : Application(), AppContextProvider {

    /**
     * These fields are assigned in onCreate. Reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var persistence: Persistence
    override lateinit var networkClient: NetworkClient
    override lateinit var userAccountModel: UserAccountModel
    /**
     * Made at construction, so it can be used before onCreate runs.
     */
    override val eventListener = EventListener()
    lateinit var noteRepository: NoteRepository
    lateinit var synchronizationJob: NoteSynchronizationJob
    lateinit var keypadHistory: KeypadHistory
    lateinit var keywordHistory: KeywordHistory
    /** The keypad's keyword commands from assets/buttons_map.json, read on first use. */
    val buttonsCommandsLibrary by lazy { ButtonsCommandsLibrary(this) }
    lateinit var displayConfiguration: InterfaceDisplayConfiguration
    lateinit var analyticsTracker: AnalyticsTracker
    /** Event analytics (login, sign-up, cancelled subscription), made on first use. */
    val analytics: IAnalytics by lazy { Firebase(this, this) }

    /** The server the app talks to: Production, whose address the "server.url" setting may override. */
    override val server: Server get() = Server.Production

    /**
     * An empty string when the package has no versionName.
     */
    val appVersion: String
        get() = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
    val appBuild: String
        get() = packageManager.getPackageInfo(packageName, 0).versionCode.toString()
    val appName: String get() = applicationInfo.loadLabel(packageManager).toString()

    /** A random id made on first use and kept in the preferences. */
    val installationId: String
        get() = persistence.getStringPreference("installationId")
            ?: UUID.randomUUID().toString().also { persistence.setStringPreference("installationId", it) }

    open fun initDataSources() {}

    override fun onCreate() {
        super.onCreate()
        // Koin must already be started with persistenceModel, or this get() throws. Every step
        // below uses persistence.
        persistence = GlobalContext.get().get()
        analyticsTracker = AnalyticsTracker(this)
        networkClient = NetworkClient(this)
        noteRepository = NoteRepository(DataController(this))
        userAccountModel = UserAccountModel(this)
        // Needs userAccountModel and persistence, so it must come after both.
        displayConfiguration = InterfaceDisplayConfiguration(userAccountModel, persistence)
        keypadHistory = KeypadHistory(this)
        keywordHistory = KeywordHistory(this)
        // synchronizationJob is still unset while initDataSources runs, so overrides must not
        // touch it.
        initDataSources()
        synchronizationJob = NoteSynchronizationJob(this)
    }

    /** Fetches the account's notes from the server into the notebook database. */
    fun refreshNotebook() = synchronizationJob.startSync()

    /**
     * A saved graph is picked up by running the same notebook sync as a refresh.
     */
    fun onGraphSaved() = refreshNotebook()

    fun refreshUserData() = userAccountModel.refresh()

    /** Called by LoginTask when the server accepts a login: refreshes the user data and syncs the notebook. */
    fun onUserLoggedIn() {
        refreshUserData()
        refreshNotebook()
    }
}
