/*
 * Runs one of three startup jobs, picked by kind, and casts the state argument to the type that
 * job needs. A state of the wrong type throws ClassCastException. Kind 0 configures a Koin
 * application, kind 1 reacts to network state changes, and any other kind installs the security
 * provider.
 */
package app.startup

import android.net.NetworkInfo
import app.state.NetworkStateChange
import bolts.Task
import app.util.detach
import com.google.android.gms.security.ProviderInstaller
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.symbolablibrary.models.di.persistenceModel
import com.dralaro.symbolablibrary.ui.ApplicationBase
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.core.logger.Level

class AppInitializer(private val app: ApplicationBase, private val kind: Int) : (Any?) -> Unit {


    override fun invoke(state: Any?) {
        when (kind) {
            0 -> {
                with (state as KoinApplication) {
                    printLogger(Level.INFO)
                    androidContext(app)
                    modules(persistenceModel)
                }
            }
            1 -> {
                with(state as NetworkStateChange) {
                    toString()
                    // A connection posts messageCallback after 3000 ms. Any other state cancels
                    // it, leaves offline mode and detaches the offline-mode notification.
                    if (this.state == NetworkInfo.State.CONNECTED) {
                        app.handler.postDelayed(app.messageCallback, 3000)
                    } else {
                        app.handler.removeCallbacks(Runnable(app.messageCallback))
                        app.offlineMode = false
                        app.notificationHelper.detach("RefreshOfflineModeNotification")
                    }
                }
            }
            else -> {
                with(state as Task<*>) {
                    // Provider installation failures are recorded to Crashlytics and printed, not
                    // rethrown, so startup continues.
                    try {
                        ProviderInstaller.installIfNeeded(app)
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
