/*
 * Shows or hides one of two HomeFragment views, based on the flag given at construction. Action 0
 * drives the drag overlay. Any other code drives the analytics colouring button, which stays gone
 * once hasShownOnboardingMessage is set.
 */
package app.graph

import android.view.View
import com.dralaro.graphingcalculator.fragments.HomeFragment

class VisibilityAction(
    @JvmField val fragment: HomeFragment,
    @JvmField val visible: Boolean,
    @JvmField val action: Int
) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                fragment.dragOverlay?.visibility = if (visible) View.VISIBLE else View.GONE
            }
            else -> {
                fragment.btnAnalyticsColoring?.visibility =
                    if (visible && !fragment.hasShownOnboardingMessage) View.VISIBLE else View.GONE
            }
        }
    }
}
