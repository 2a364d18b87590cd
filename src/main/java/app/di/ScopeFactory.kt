package app.di

import app.AppContextProvider
import app.graph.GraphActions
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.symbolablibrary.ui.activities.EditNoteTagsActivity
import com.dralaro.symbolablibrary.ui.activities.settings.AccountManagementActivity
import kotlin.jvm.internal.Lambda

class ScopeFactory(
    val kind: Int,
    val holder: Any?,
    val argument: Any?,
) : Lambda<Any?>(0), Function0<Any?> {

    /**
     * Kind 1 saves the graph for HomeFragment, 2 applies the chosen tags, 3 logs out and closes the
     * screen after the account is deleted. (Koin's single-instance creation, kind 0, and the
     * DataStore path, kind 4, are library code, kept in ScopeFactory.lib.kt.)
     */
    override fun invoke(): Any? = when (kind) {
        1 -> {
            (holder as HomeFragment).applyGraphActions(argument as GraphActions)
            Unit
        }

        2 -> {
            (holder as EditNoteTagsActivity).applyTagsToProblems(argument as HashSet<String>)
            Unit
        }

        3 -> {
            (holder as AppContextProvider).userAccountModel.clearSession()
            (argument as AccountManagementActivity).finish()
            Unit
        }

        else -> throw IllegalArgumentException("ScopeFactory kind $kind")
    }
}
