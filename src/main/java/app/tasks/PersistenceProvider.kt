/*
 * Looks up Persistence in the Koin container reached through the host component on each
 * invocation. Every kind, including unlisted ones, performs the same lookup.
 */
package app.tasks

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import com.dralaro.symbolablibrary.models.Persistence

class PersistenceProvider<T: ComponentCallbacks>(val host: T, val kind: Int) : Function0<Persistence> {

    /**
     * No result is cached here, so whether callers share one Persistence depends on how Koin
     * defines it.
     */
    override fun invoke(): Persistence {
        when (kind) {
            0 -> return host.getKoin().get<Persistence>()
            1 -> return host.getKoin().get<Persistence>()
            2 -> return host.getKoin().get<Persistence>()
            3 -> return host.getKoin().get<Persistence>()
            4 -> return host.getKoin().get<Persistence>()
            5 -> return host.getKoin().get<Persistence>()
            6 -> return host.getKoin().get<Persistence>()
            7 -> return host.getKoin().get<Persistence>()
            8 -> return host.getKoin().get<Persistence>()
            9 -> return host.getKoin().get<Persistence>()
            10 -> return host.getKoin().get<Persistence>()
            else -> return host.getKoin().get<Persistence>()
        }
    }
}
