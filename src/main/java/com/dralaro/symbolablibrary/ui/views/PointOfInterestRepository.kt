/*
 * Resolves a Persistence instance through Koin when constructed, using the global Koin context as
 * its container.
 */
package com.dralaro.symbolablibrary.ui.views

import com.dralaro.symbolablibrary.models.Persistence
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.GlobalContext

class PointOfInterestRepository : KoinComponent {
    companion object

    init {
        val persistence: Persistence = get()
    }

    override fun getKoin(): Koin = GlobalContext.get()
}
