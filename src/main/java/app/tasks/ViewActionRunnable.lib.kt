// Library branches of the merged dispatcher ViewActionRunnable.kt, moved here unchanged: nothing in the app
// passes their flags and they can't compile against the served libraries. Kept out of the build.
import android.view.inputmethod.InputMethodManager
import compat.ColorResolver
import insets.ViewInsets
    /**
     * Flag 2 shows the keyboard for this view; fieldVisible false always uses InputMethodManager.
     */
    constructor(view: View) : this(view, false, 2)

            2 -> {
                val textField = instance as View
                if (fieldVisible) {
                    // The insets controller path is used only when fieldVisible is true and a
                    // controller exists; otherwise it falls through to showSoftInput.
                    val function = ViewInsets.getInsetsController(textField)
                    if (function != null) {
                        function.mActivity.showKeyboard()
                        // Returning here skips showSoftInput, so the keyboard is requested through
                        // only one path.
                        return
                    }
                }
                // SHOW_IMPLICIT marks the request as implicit rather than forced. The boolean
                // result of showSoftInput is ignored.
                ColorResolver.getSystemService(textField.context, InputMethodManager::class.java)
                    .showSoftInput(
                        textField,
                        InputMethodManager.SHOW_IMPLICIT
                    )
            }
