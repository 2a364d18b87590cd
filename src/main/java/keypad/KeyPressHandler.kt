package keypad

import android.app.Activity
import app.AppContextProvider
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.keypad2.IKeyPressListener
import com.dralaro.symbolablibrary.ui.keypad2.Keypad2Fragment
import com.dralaro.symbolablibrary.ui.keypad2.LatexToken
import com.dralaro.symbolablibrary.ui.keypad2.TapAction
import com.dralaro.symbolablibrary.ui.keypad2.components.BooleanOperatorSelectionPopupActivity
import com.dralaro.symbolablibrary.ui.keypad2.components.IKeywordPressListener

/**
 * Built on a Keypad2Fragment, a pressed keyword inserts its command's input in the app language
 * into the host. Built on a BooleanOperatorSelectionPopupActivity, a pressed key becomes the popup's
 * LATEX result and the popup fades out.
 */
class KeyPressHandler(private val target: Any) : IKeywordPressListener, IKeyPressListener {
    override fun onKeywordPress(keyword: String) {
        // Throws ClassCastException if the handler was built on anything but a Keypad2Fragment.
        val fragment = target as Keypad2Fragment
        // A detached fragment has no activity, so the press is dropped.
        val activity = fragment.activity ?: return
        // An unknown keyword, or one with no input in the selected language, inserts nothing and
        // is not added to the history.
        val command = (activity.application as ApplicationBase).buttonsCommandsLibrary.buttonsCommands[keyword] ?: return
        val languageCode = (activity.application as AppContextProvider).language.getSelectedLanguage(activity)
        val input = command.input[languageCode] ?: return
        fragment.keyboardControllerListener.insertText(input, command.moveback)
        (activity.application as ApplicationBase).keywordHistory.addKeyword(keyword)
    }

    override fun onTapAction(tapAction: TapAction) {
        val activity = target as BooleanOperatorSelectionPopupActivity
        // Only a LatexToken gives a result; any other action leaves the popup open.
        val latex = (tapAction as? LatexToken)?.latex ?: return
        // The starting intent carries POPUP_SOURCE, which the keypad matches the result against.
        activity.setResult(Activity.RESULT_OK, activity.intent.putExtra("LATEX", latex))
        activity.fadeOut()
    }
}
