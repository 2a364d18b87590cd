package app.graphing.ui

import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.keypad2.KeyDescriptor
import com.dralaro.symbolablibrary.ui.keypad2.LatexToken
import com.dralaro.symbolablibrary.ui.keypad2.TapAction
import com.dralaro.symbolablibrary.ui.keypad2.components.IConcreteKeyPressListener
import com.dralaro.symbolablibrary.ui.keypad2.components.KeypadPanel
import com.dralaro.symbolablibrary.utils.Haptics.VibrationType
import app.graph.GraphActions
import app.install.ActivityUtils
import kotlin.text.Regex
import org.json.JSONException

/**
 * Holder whose behaviour is chosen by [kind]; [host] and [payload] keep the
 * objects each kind works on: kind 9 hears how SaveGraphTask went, kind 12 a keypad key's taps.
 * (The library kinds are kept in MultiRoleHolder.lib.kt.)
 */
class MultiRoleHolder : IConcreteKeyPressListener {
    @JvmField val kind: Int

    @JvmField var host: Any? = null
    @JvmField var payload: Any? = null

    constructor(kind: Int, host: Any?, payload: Any?) {
        this.kind = kind
        this.host = host
        this.payload = payload
    }

    override fun getTapAction(): TapAction { val binding = (payload as KeyDescriptor); return binding.tapAction }

    override fun onKeyPress() {
        val tapAction = (payload as KeyDescriptor).tapAction
        val panel = host as KeypadPanel
        panel.keyPressListener?.onKeyPress()
        panel.keyPressListener?.onTapAction(tapAction)
        panel.haptics.vibrate(VibrationType.KeyTap)
        // Single digits and a trailing point are not kept in the history.
        if (panel.addKeyPressesToHistory && tapAction is LatexToken && !Regex("^\\d|\\.$").containsMatchIn(tapAction.latex)) {
            (panel.application as ApplicationBase).keypadHistory.addTapAction(tapAction) } }

    /** Shows the string resource as a message. */
    fun showStringResource(resId: Int) {
        val message = (host as HomeFragment).getString(resId)
        // showMessage reports the failure to the listener.
        showMessage(message, false) }

    /** Clears an unsaved graph, then shows either the graph limit dialog or [message]. */
    fun showMessage(message: String, isGraphLimitReached: Boolean) {
        val fragment = host as HomeFragment
        // A saved graph is left alone; otherwise, or with no current graph, the name is cleared
        // and the fragment state refreshed.
        fragment.currentlyDisplayedGraph?.takeIf { it.isSavedGraph } ?: fragment.let {
            it.currentlyDisplayedGraph?.renameGraph("")
            it.updateGraphState()
        }
        if (isGraphLimitReached) {
            // The loaded flag is set before the limit dialog is shown.
            GraphingCalculatorApp.instance.isLoaded = true
            val activity = ActivityUtils.findActivity(fragment)
            if (activity != null) {
                val limitMessage = fragment.getString(2131886901)
                ActivityUtils.showMessage(activity, limitMessage, false, false, null, fragment.getString(2131886281))
            }
        } else {
            val activity = ActivityUtils.findActivity(fragment)
            if (activity != null) {
                ActivityUtils.showMessage(activity, message, false, false, null, fragment.getString(2131886855))
            }
        }
        (payload as GraphActions).onFailed()
    }

    /** Sets the saved graph id, refreshes the fragment and clears the redirect flag. */
    @Throws(JSONException::class)
    fun loadGraphById(graphId: String) {
        val fragment = host as HomeFragment
        fragment.currentlyDisplayedGraph?.setSavedGraphId(graphId)
        fragment.updateGraphState()
        // Only written when the fragment is attached to an activity that has an intent.
        fragment.activity?.intent?.putExtra("DIRTY_REDIRECT", false)
        (payload as GraphActions).onLoaded() }
}
