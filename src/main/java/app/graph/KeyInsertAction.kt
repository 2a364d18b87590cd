/*
 * Inserts key text into one of two inputs. Kind 0 hands text, offset and log flag to the
 * fragment's insertInput. Any other kind builds an addToInputFloating call for the floating input
 * view and logs the key when asked.
 */
package app.graph

import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.symbolablibrary.networking.LogActivityTypes

class KeyInsertAction(
    private val fragment: HomeFragment,
    private val kind: Int
) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(arg1: Any?, arg2: Any?, arg3: Any?): Any? {
        when (kind) {
            0 -> {
                // Arguments must be a String, a Number and a Boolean in that order, or the casts
                // throw.
                val text = arg1 as String
                val offset = (arg2 as Number).toInt()
                val log = arg3 as Boolean
                fragment.insertInput(text, offset, log)
                return Unit
            }
            else -> {
                val text = arg1 as String
                val offset = (arg2 as Number).toInt()
                val log = arg3 as Boolean
                // Backslashes are doubled so they survive inside the JavaScript string literal,
                // e.g. \frac becomes \\frac in the script.
                val escaped = text.replace("\\", "\\\\")
                if (log) {
                    GraphingCalculatorApp.instance.networkClient.logActivity(LogActivityTypes.Pad, "Key", escaped)
                }
                val script = "addToInputFloating(\"$escaped\" , $offset);"
                fragment.evaluateJavascriptWithCallback(fragment.floatingInputView, script).continueWith(SplashLogAction(0))
                return Unit
            }
        }
    }
}
