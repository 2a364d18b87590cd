/*
 * Backs a ListView of InformationItem rows, taking count, items and views by position from the
 * items list. getView fills a recycled or newly inflated information_item layout with the item's
 * title, subtitle, colors, chevron and info button. onReady runs TaskRunner with code 1 and this
 * adapter, then notifies, so the list redraws from whatever items holds afterward. A row click
 * goes to a DispatchingClickListener that gets the item, this adapter and the row's poi target
 * view; an info button click goes to a ClickDispatcher with code 9 and the item.
 */
package app.listing

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.AppContextProvider
import app.login.ui.DispatchingClickListener
import app.tasks.TaskRunner
import app.tasks.ClickDispatcher
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.symbolablibrary.R

class InformationListAdapter(activity: FragmentActivity,
                             listener: UrlLauncher,
                             application: GraphingCalculatorApp): BaseAdapter() {
    val activity: Activity = activity
    val listener: UrlLauncher = listener
    val application: AppContextProvider = application
    /**
     * Assigning a new list does not redraw anything by itself; notifyDataSetChanged has to follow,
     * as it does in onReady.
     */
    var items: List<InformationItem> = listOf()

    /** Rebuilds the menu rows (TaskRunner 1), which depend on whether someone is logged in. */
    fun onReady() {
        TaskRunner(1, this).run()
        // This runs after run() returns, so the list is redrawn from items as they stand at that
        // moment.
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    /**
     * The id is just the position, so ids are not stable when items are inserted, removed or
     * reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled convertView is reused; otherwise the layout is inflated without being
        // attached, because the ListView attaches the returned row itself.
        val v = convertView ?: activity.layoutInflater.inflate(R.layout.information_item, parent, false)

        val item = items[position]

        val titleColor: Int
        val subtitleColor: Int

        // Both branches set both colors because a recycled view keeps the previous row's colors;
        // highlighted rows use red for the title and subtitle, and other rows use secondary_text.
        if (item.highlighted) {
            titleColor = ContextCompat.getColor(activity, R.color.dralaro_bg_red)
            subtitleColor = ContextCompat.getColor(activity, R.color.dralaro_bg_red)
        } else {
            titleColor = ContextCompat.getColor(activity, R.color.secondary_text)
            subtitleColor = ContextCompat.getColor(activity, R.color.secondary_text)
        }

        val chevron = v.findViewById<View>(R.id.chevron_right) as ImageView
        chevron.visibility = if (item.showChevron) View.VISIBLE else View.GONE

        val title = v.findViewById<View>(R.id.title) as TextView
        title.setTextColor(titleColor)
        title.text = item.title

        val subtitle = v.findViewById<View>(R.id.subtitle) as TextView
        subtitle.setTextColor(subtitleColor)
        // A null subtitle and an empty one both clear the text, so a recycled row never shows the
        // subtitle of an earlier row.
        if (item.subtitle != null && item.subtitle.isNotEmpty()) {
            subtitle.text = item.subtitle
        } else {
            subtitle.text = ""
        }

        val infoButton = v.findViewById<View>(R.id.info_button) as ImageButton
        val targetView = v.findViewById<View>(R.id.poi_target_information_item) as ViewGroup

        // With no infoAction the button is only hidden, and the listener from an earlier binding
        // stays on it.
        if (item.infoAction != null) {
            infoButton.visibility = View.VISIBLE
            infoButton.setOnClickListener(ClickDispatcher(9, item))
        } else {
            infoButton.visibility = View.GONE
        }

        v.contentDescription = item.accessibilityLabel
        v.setOnClickListener(DispatchingClickListener(item, this, targetView))
        // The target view is set to GONE on every bind, so a reused row always starts with it
        // hidden.
        targetView.visibility = View.GONE

        return v
    }
}
