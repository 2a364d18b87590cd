package app.keypad

import android.content.Context
import android.view.View
import android.widget.Toast
import com.dralaro.symbolablibrary.ui.keypad2.components.AtomBinding
import com.dralaro.symbolablibrary.ui.keypad2.panels.ChemistryKeypad
import com.dralaro.symbolablibrary.ui.keypad2.LatexToken

// class: ChemistryLongClickListener
class ChemistryLongClickListener(
    val view: AtomBinding,
    val keypad: ChemistryKeypad,
    val context: Context
) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        // Shows the element name for the atom's LaTeX token, if one is known
        val tap = view.descriptor.tapAction
        // Long clicks on atoms whose tap action is not a LaTeX token, or whose token has no known
        // element name, are still consumed, so no short click follows.
        val latex = (tap as? LatexToken)?.latex ?: return true
        // The map goes from name to symbol, so the name is found by the symbol among the values.
        val name = keypad.elementSymbols.entries.firstOrNull { it.value == latex }?.key ?: return true

        Toast.makeText(context, name, Toast.LENGTH_SHORT).show()
        // Returning true on every path keeps the regular click handler from also firing after the
        // long press.
        return true // consume long click
    }
}
