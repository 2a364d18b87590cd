/*
 * Adapts an array of SettingsOption to a spinner and tracks one selected index, which decides the
 * bold text and visible check mark in the drop-down rows. Callers find an option by identifier
 * with findPosition and pass that position to setSelectedIndex, which refreshes the rows.
 * selectedItem reads the option at the current index.
 */
package app.accountsettings

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import app.install.ActivityUtils
import com.dralaro.symbolablibrary.R as AppResources
import com.dralaro.symbolablibrary.ui.activities.settings.UserSettingsActivity

class SettingsSpinnerAdapter(
    private val activity: UserSettingsActivity,
    context: Context,
    items: Array<SettingsOption>
) : ArrayAdapter<SettingsOption>(context, AppResources.layout.light_dralaro_spinner_item, AppResources.id.spinner_text_id, items) {

    /**
     * Linear scan that returns the first option whose identifier matches, or -1 when none does.
     */
    fun findPosition(what: String): Int {
        for (i in items.indices) {
            if ((items[i] as SettingsOption).identifier == what) return i
        }
        return -1
    }
    internal val items = items
    @JvmField
    internal var selectedIndex = 0
    /**
     * Indexes items directly, so selectedIndex must be in 0 until items.size; storing -1 from
     * findPosition would make this throw.
     */
    val selectedItem: SettingsOption
        get() = items!![selectedIndex]

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        // Makes the spinner rebuild its rows, so the bold text and check mark move to the new
        // index.
        notifyDataSetChanged()
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        // A recycled row is reused when one is given; otherwise the drop-down layout is inflated
        // with the activity's inflater.
        if (view == null) {
            val vi = ActivityUtils.findActivity(activity)!!.layoutInflater
            view = vi.inflate(AppResources.layout.dralaro_spinner_dropdown_item, parent, false)
        }

        val text = view!!.findViewById<TextView>(AppResources.id.spinner_text_id)
        val icon = view.findViewById<ImageView>(AppResources.id.check_mark)
        text.text = items[position]!!.displayString
        // Both branches set typeface and icon because a recycled row may still show the previous
        // selection state.
        if (position == selectedIndex) {
            text.typeface = Typeface.DEFAULT_BOLD
            icon.visibility = View.VISIBLE
        } else {
            text.typeface = Typeface.DEFAULT
            icon.visibility = View.GONE
        }

        // The last entry has no separator below it
        val separator = view.findViewById<View>(AppResources.id.separator)
        if (position == items!!.size - 1) {
            separator?.visibility = View.GONE
        } else {
            separator?.visibility = View.VISIBLE
        }

        return view
    }

}
