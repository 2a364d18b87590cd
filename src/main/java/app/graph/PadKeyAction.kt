/*
 * Each kind runs one keypad action. Scripts go to the main input via runInputScript or to the
 * floating input view, and Pad activity is logged as Backspace, Left or Right. Backspaces also
 * report the edit to the fragment.
 */
package app.graph

import app.wrapper.GestureHolder
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import java.util.Timer

/**
 * Kinds 0 to 2 edit the main input, 3 to 5 the floating input, 6 saves the changes and then starts a
 * new graph, 7 starts one without saving, and any other kind only reports an edit.
 */
class PadKeyAction(
    private val fragment: HomeFragment,
    private val kind: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                fragment.runInputScript("revert();")
                GraphingCalculatorApp.instance.networkClient.logActivity(LogActivityTypes.Pad, "Backspace", "")
                fragment.onInputEdited()
                return Unit
            }
            // Cursor moves log activity but, unlike backspace, do not call onInputEdited.
            1 -> {
                fragment.runInputScript("moveLeft();")
                GraphingCalculatorApp.instance.networkClient.logActivity(LogActivityTypes.Pad, "Left", "")
                return Unit
            }
            2 -> {
                fragment.runInputScript("moveRight();")
                GraphingCalculatorApp.instance.networkClient.logActivity(LogActivityTypes.Pad, "Right", "")
                return Unit
            }
            3 -> {
                // The returned script task is not awaited, so the log and the edit report follow
                // at once.
                fragment.evaluateJavascriptWithCallback(fragment.floatingInputView, "revert();")
                GraphingCalculatorApp.instance.networkClient.logActivity(LogActivityTypes.Pad, "Backspace", "")
                fragment.onInputEdited()
                // A new Timer runs DelayedGraphTask with kind 1 once after 1000 ms, on the timer's
                // own background thread rather than the UI thread.
                val timer = Timer()
                timer.schedule(DelayedGraphTask(fragment, 1), 1000L)
                return Unit
            }
            4 -> {
                fragment.evaluateJavascriptWithCallback(fragment.floatingInputView, "moveLeft();")
                GraphingCalculatorApp.instance.networkClient.logActivity(LogActivityTypes.Pad, "Left", "")
                return Unit
            }
            5 -> {
                fragment.evaluateJavascriptWithCallback(fragment.floatingInputView, "moveRight();")
                GraphingCalculatorApp.instance.networkClient.logActivity(LogActivityTypes.Pad, "Right", "")
                return Unit
            }
            6 -> {
                // The gesture action runs once the unsaved changes are saved.
                fragment.applyGraphActions(GestureHolder(14, fragment))
                return Unit
            }
            // Returns whatever startNewGraph returns instead of Unit.
            7 -> return fragment.startNewGraph()
            else -> {
                fragment.onInputEdited()
                return Unit
            }
        }
    }
}
