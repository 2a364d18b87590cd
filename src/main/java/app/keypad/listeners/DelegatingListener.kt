package app.keypad.listeners

import com.dralaro.symbolablibrary.ui.keypad2.IKeyPressListener
import com.dralaro.symbolablibrary.ui.keypad2.TapAction
import com.dralaro.symbolablibrary.ui.keypad2.components.KeypadPanel

// Forwards a popup's key presses: kind 0 to the given listener, any other kind to the panel's
// current listener.
class DelegatingListener(val kind: Int, val target: Any?) :
      IKeyPressListener
{
    override fun onKeyPress()
    {
        when (kind)
        {
            // Kind 0 forwards straight to a nullable listener; any other kind reads the panel's
            // current listener on each press.
            0 -> (target as IKeyPressListener?)?.onKeyPress()
            else -> (target as KeypadPanel).keyPressListener?.onKeyPress()
        }
    }

    override fun onTapAction(tapAction: TapAction)
    {
        when (kind)
        {
            0 -> (target as IKeyPressListener?)?.onTapAction(tapAction)
            else -> (target as KeypadPanel).keyPressListener?.onTapAction(tapAction)
        }
    }
}
