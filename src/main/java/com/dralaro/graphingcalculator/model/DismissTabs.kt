/*
 * Receives whether the tabs are dismissed, as a single boolean.
 */
package com.dralaro.graphingcalculator.model

interface DismissTabs {
    fun setTabsDismissed(dismissedTabs: Boolean)
}
