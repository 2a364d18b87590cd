/*
 * Stores the pending value and source on the fragment, then opens the login screen. Without a
 * context, the values are still stored but no login starts.
 */
package app.graph

import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021

class LoginPromptAction(private val fragment: HomeFragment, private val pendingValue: String, private val pendingSource: String) : Function0<Unit> {

  override fun invoke() {
    fragment.pendingValue = pendingValue
    fragment.pendingSource = pendingSource
    fragment.context?.let { LoginActivity2021.start("Notebook", it, true, false, listOf("")) }
  }
}
