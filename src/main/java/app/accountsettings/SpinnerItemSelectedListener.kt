package app.accountsettings

import android.view.View
import android.widget.AdapterView

/**
 * Marks the picked option as the adapter's selection, which the dropdown, the save button and the
 * back check read. kind only tells the spinners apart: 0 language, 1 decimals, 2 suggestions,
 * 3 history, 4 theme, 5 camera shutter.
 */
class SpinnerItemSelectedListener(private val adapter: SettingsSpinnerAdapter, val kind: Int) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        adapter.setSelectedIndex(position)
    }

    /**
     * Nothing is cleared when the selection goes away, so the adapter keeps the last picked index.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
