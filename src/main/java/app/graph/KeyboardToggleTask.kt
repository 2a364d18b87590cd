/*
 * Runnable that shows the fragment's keyboard container for kind 0 and hides it for any other
 * kind. It moves the coordinator layout, floating toolbar, controls and footer to the opposite
 * state, and records in the shared BooleanRef whether the keyboard's visibility changed. When
 * keyboardContainer is null nothing happens and the flag is left as it was.
 */
package app.graph

import android.view.View
import com.dralaro.graphingcalculator.fragments.HomeFragment
import kotlin.jvm.internal.Ref

class KeyboardToggleTask(val fragment: HomeFragment, private val keyboardVisibilityStateChanged: Ref.BooleanRef, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                fragment.keyboardContainer?.let {
                    // The flag is true only if the container was GONE before it was shown; a
                    // container that was already VISIBLE sets it false.
                    keyboardVisibilityStateChanged.element = it.visibility == View.GONE
                    it.visibility = View.VISIBLE
                    fragment.coordinatorLayout?.visibility = View.GONE
                    fragment.floatingToolbar?.hide()
                    fragment.setControlsVisible(false)
                    fragment.footerView?.visibility = View.GONE
                }
            }
            else -> {
                fragment.keyboardContainer?.let {
                    // When hiding, any state other than GONE counts as a change.
                    keyboardVisibilityStateChanged.element = it.visibility != View.GONE
                    it.visibility = View.GONE
                    fragment.coordinatorLayout?.visibility = View.VISIBLE
                    fragment.floatingToolbar?.show()
                    fragment.setControlsVisible(true)
                    fragment.footerView?.visibility = View.VISIBLE
                }
            }
        }
    }
}
