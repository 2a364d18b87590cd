/*
 * Routes one View click to one of five handlers chosen by an integer kind, casting target and
 * payload to the types that kind expects. Casts happen only when the view is clicked, so a kind
 * paired with the wrong target or payload type fails with ClassCastException at that point rather
 * than at construction. The secondary constructor fixes kind at 2 for information list items.
 */
package app.login.ui

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import app.AppContextProvider
import app.install.ActivityUtils
import app.keypad.KeyboardKey
import app.listing.InformationItem
import app.listing.InformationListAdapter
import com.dralaro.symbolablibrary.ui.activities.UnlockFullExperienceActivity
import com.dralaro.symbolablibrary.ui.activities.UpgradeActivity2021
import com.dralaro.symbolablibrary.ui.keypad.LongKeyPressDetailViewListener
import com.dralaro.symbolablibrary.ui.keypad2.components.KeywordContainer
import app.keypad.listeners.KeywordItem

/**
 * Click listener that dispatches on [kind] to one of several handlers.
 */
class DispatchingClickListener(
    val kind: Int,
    val target: Any,
    val payload: Any
) : View.OnClickListener {

    // InformationListAdapter binding
    constructor(target: InformationItem, payload: InformationListAdapter, group: ViewGroup) : this(2, target, payload)

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // NotebookFilterViewHolder
                val adapter = target as NotebookFilterViewHolder
                val checkbox = payload as CheckBox
                // Reports the checkbox's checked state as read at click time, together with the
                // holder's absolute adapter position; nothing happens when onToggle is null.
                adapter.onToggle?.invoke(checkbox.isChecked, adapter.absoluteAdapterPosition)
            }
            1 -> {
                // UnlockFullExperienceActivity
                val dialog = target as UnlockFullExperienceActivity
                val provider = payload as AppContextProvider
                // When no activity is found for the dialog, the upgrade screen is not opened and
                // the dialog stays open.
                val activity = ActivityUtils.findActivity(dialog)
                if (activity != null) {
                    UpgradeActivity2021.from(
                        provider,
                        dialog.reason,
                        activity,
                        dialog.paths
                    )
                    // The dialog finishes only after UpgradeActivity2021.from has returned.
                    dialog.finish()
                }
            }
            2 -> {
                // InformationListAdapter
                val item = target as InformationItem
                // With a null onItemClick the click does nothing.
                item.onItemClick?.invoke()
            }
            3 -> {
                // LongKeyPressDetailView
                val listener = target as LongKeyPressDetailViewListener
                val key = payload as KeyboardKey
                listener.onKeySelected(key)
            }
            else -> {
                // KeywordContainer
                val container = target as KeywordContainer
                // Any kind outside 0–3, negatives included, reaches this branch.
                val keyword = payload as KeywordItem
                // Only the keyword's uniqueId is passed on, and nothing happens when
                // keywordPressListener is null.
                container.keywordPressListener?.onKeywordPress(keyword.uniqueId)
            }
        }
    }

}
