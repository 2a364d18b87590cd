package app.login.ui

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of the notebook filter editor: a header (label, separator) or an option (label,
 * checkBox). onToggle gets the new state and the row's position.
 */
class NotebookFilterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * All fields start null. Header rows use label and separator, option rows use label and
     * checkBox.
     */
    var label: TextView? = null
    var checkBox: CheckBox? = null
    var separator: View? = null
    var onToggle: ((Boolean, Int) -> Unit)? = null
}
