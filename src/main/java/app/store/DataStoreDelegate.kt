/*
 * Lazily creates a single DelegatingListener per delegate and caches it, using double-checked
 * locking on lock. The volatile field lets calls after the first return without synchronizing.
 * produceMigrations runs once, with the application context, inside the first creation.
 */
package app.store

import android.content.Context
import concurrency.CoroutineScopeHolder
import di.ScopeFactory
import app.keypad.listeners.DelegatingListener
import reflection.PropertyRef
import storage.CrashlyticsLogger

class DataStoreDelegate(
    val name: String,
    val migrations: DelegatingListener?,
    val produceMigrations: (Context) -> List<Any?>,
    val scope: CoroutineScopeHolder,
) {
    val lock: Any = Any()

    @Volatile
    var sharedPreferences: DelegatingListener? = null

    fun getValue(thisRef: Context, property: PropertyRef): DelegatingListener {
        // A second thread that was blocked here finds the field already set and skips creation, so
        // the listener is built only once.
        return sharedPreferences ?: synchronized(lock) {
            if (sharedPreferences == null) {
                val applicationContext = thisRef.applicationContext
                sharedPreferences = CrashlyticsLogger.createDataStore(
                    migrations,
                    produceMigrations(applicationContext),
                    scope,
                    ScopeFactory(4, applicationContext, this)
                )
            }
            
            sharedPreferences!!
        }
    }
}
