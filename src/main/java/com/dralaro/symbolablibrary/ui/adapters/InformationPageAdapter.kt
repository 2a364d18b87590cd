/*
 * Base adapter that turns a list of InformationPageItem values into rows inflated from the
 * information_item layout. Each bind sets every row property afresh from the item, because a
 * recycled convertView still carries the previous item's colours, visibilities and listeners. An
 * item's enabled flag greys both texts and gates its row click. The info button is shown only when
 * infoAction is set, and it runs through InfoButtonClickListener whether or not the item is
 * enabled.
 */
package com.dralaro.symbolablibrary.ui.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.common.library.ui.listeners.InformationPageListener
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.interfaces.IApplication

abstract class InformationPageAdapter(
    private val activity: Activity,
    private val listener: InformationPageListener,
    private val application: IApplication
) : BaseAdapter() {
    /**
     * This is an inner class, so items can only be created through an adapter instance.
     */
    inner class InformationPageItem(
        val title: String,
        val subtitle: String?,
        val accessibilityLabel: String,
        val onClick: (() -> Unit)? = null,
        val showChevron: Boolean = true,
        val infoAction: (() -> Unit)? = null
    ) {
        /**
         * Can change after creation; the change shows once the row is bound again.
         */
        var enabled: Boolean = true
    }

    /**
     * Row order follows this list. getItemId is just the position, so ids do not follow an item
     * when the list is reordered.
     */
    var items: List<InformationPageItem> = listOf()

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val rowView = convertView ?: activity.layoutInflater.inflate(R.layout.information_item, parent, false)

        val currentItem = items[position]

        // Disabled items use the same grey for both title and subtitle, while enabled items use
        // separate text colours.
        val (titleColor, subtitleColor) = if (!currentItem.enabled) {
            Pair(
                ContextCompat.getColor(activity, R.color.dark_gray),
                ContextCompat.getColor(activity, R.color.dark_gray)
            )
        } else {
            Pair(
                ContextCompat.getColor(activity, R.color.dark_gray_text),
                ContextCompat.getColor(activity, R.color.subtitle_dark_gray_text)
            )
        }

        // Set the chevron.
        val chevron = rowView.findViewById<ImageView>(R.id.chevron_right)
        chevron.visibility = if (currentItem.showChevron) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Set the text.
        val titleView = rowView.findViewById<TextView>(R.id.title)
        titleView.setTextColor(titleColor)
        titleView.text = currentItem.title

        val subtitleView = rowView.findViewById<TextView>(R.id.subtitle)
        subtitleView.setTextColor(subtitleColor)
        // A null subtitle and an empty one both clear the text, so a reused row never shows an
        // older subtitle.
        if (currentItem.subtitle != null && currentItem.subtitle.isNotEmpty()) {
            subtitleView.text = currentItem.subtitle
        } else {
            subtitleView.text = ""
        }

        val infoButton = rowView.findViewById<ImageButton>(R.id.info_button)

        // Set the informationAction.
        val poiTargetInformationItem = rowView.findViewById<ViewGroup>(R.id.poi_target_information_item)
        if (currentItem.infoAction != null) {
            infoButton.visibility = View.VISIBLE
            infoButton.setOnClickListener(InfoButtonClickListener(currentItem))
        } else {
            infoButton.visibility = View.GONE
        }

        rowView.contentDescription = currentItem.accessibilityLabel
        rowView.setOnClickListener {
            if (currentItem.enabled) {
                currentItem.onClick?.invoke()
            }
        }

        // Hidden on every bind, for every item.
        poiTargetInformationItem.visibility = View.GONE

        return rowView
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
