/*
 * Tracks layout transitions of the fragment's panel container and ignores transitions of other
 * views. When adjustOnTransition is set, a start clears transitionFinished, and an end sets it and
 * posts HomeFragmentAction code 9 after 100 ms. Each panel end also reruns setup in the panel
 * WebView once the panel is ready, and posts code 10 on the main looper after 100 ms.
 */
package app.graph

import android.animation.LayoutTransition
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.dralaro.graphingcalculator.fragments.HomeFragment

class LayoutTransitionListener(private val fragment: HomeFragment) : LayoutTransition.TransitionListener {
    override fun startTransition(transition: LayoutTransition, container: ViewGroup, view: View, transitionType: Int) {
        if (view == fragment.panelContainer && fragment.adjustOnTransition) {
            fragment.transitionFinished = false
        }
    }

    override fun endTransition(transition: LayoutTransition, container: ViewGroup, view: View, transitionType: Int) {
        if (view == fragment.panelContainer) {
            if (fragment.adjustOnTransition) {
                fragment.transitionFinished = true
                Handler(Looper.getMainLooper()).postDelayed(HomeFragmentAction(fragment, 9), 100)
            }

            if (fragment.panelReady) {
                val range = ""
                val step = "100"
                fragment.evaluateJavascriptWithCallback(fragment.panelWebView, "setup( '$range', $step);")
            }
            Handler(Looper.getMainLooper()).postDelayed(HomeFragmentAction(fragment, 10), 100)
        }
    }
}
