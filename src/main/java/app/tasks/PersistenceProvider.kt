package app.tasks

import android.content.ComponentCallbacks
import app.util.AppExtensions
import com.dralaro.symbolablibrary.models.Persistence

/**
 * Every kind resolves the same Persistence from Koin through host; kind does not change the
 * result.
 */
class PersistenceProvider<T: ComponentCallbacks>(val host: T, val kind: Int) : Function0<Persistence> {

    override fun invoke(): Persistence {
        when (kind) {
            0 -> return AppExtensions.getKoin(host).get(null, null, Persistence::class)
            1 -> return AppExtensions.getKoin(host).get(null, null, Persistence::class)
            2 -> return AppExtensions.getKoin(host).get(null, null, Persistence::class)
            3 -> return AppExtensions.getKoin(host).get(null, null, Persistence::class)
            4 -> return AppExtensions.getKoin(host).get(null, null, Persistence::class)
            5 -> return AppExtensions.getKoin(host).get(null, null, Persistence::class)
            6 -> return AppExtensions.getKoin(host).get(null, null, Persistence::class)
            7 -> return AppExtensions.getKoin(host).get(null, null, Persistence::class)
            8 -> return AppExtensions.getKoin(host).get(null, null, Persistence::class)
            9 -> return AppExtensions.getKoin(host).get(null, null, Persistence::class)
            10 -> return AppExtensions.getKoin(host).get(null, null, Persistence::class)
            else -> return AppExtensions.getKoin(host).get(null, null, Persistence::class)
        }
    }
}
