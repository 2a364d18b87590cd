/*
 * Builds a RecyclerView list of filter rows from a NoteSelectionFilter, mixing section header rows
 * with checkable item rows. flattenedFilterView rebuilds the whole row list from the current
 * filter on every call. getItemCount, getItemViewType and onBindViewHolder each call it, so a
 * change to the filter between those calls gives them different lists unless the view is
 * refreshed. Both view types are created as FilterViewHolder, which lets onBindViewHolder cast any
 * holder it receives.
 */
package com.dralaro.symbolablibrary.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.library.ui.holders.FilterViewHolder
import app.common.library.ui.listeners.FilterRowClickListener
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.models.NoteSelectionFilter
import com.dralaro.symbolablibrary.networking.INetworkClient
import app.listing.NoteFilterKind

class NotebookFilterAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * A null filter yields no rows at all, not even the favourite section.
     */
    var filter: NoteSelectionFilter? = null
    var onSelectionChanged: (() -> Unit)? = null

    override fun getItemCount(): Int {
        return flattenedFilterView().size
    }

    override fun getItemViewType(position: Int): Int {
        val content = flattenedFilterView()[position]
        return if (content is FilterHeaderRow) {
            Companion.headerType
        } else {
            Companion.dataType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as FilterViewHolder
        val content = flattenedFilterView()[position]

        if (content is FilterItemRow) {
            holder.title?.text = content.text
            holder.checkBox?.isChecked = content.checked
        } else {
            holder.title?.text = content.text
            // Every header except one at the first position shows a divider that separates it from
            // the section above.
            holder.divider?.visibility = if (position != 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val layoutView = if (viewType == Companion.headerType) {
            inflater.inflate(R.layout.notebook_filter_row_header, parent, false)
        } else {
            inflater.inflate(R.layout.notebook_filter_row_item, parent, false)
        }
        val filterViewHolder = FilterViewHolder(layoutView)
        filterViewHolder.clickListener = FilterRowClickListener(this)

        return filterViewHolder
    }

    /**
     * Rows are told apart by is checks: a FilterHeaderRow gives headerType, and anything else
     * gives dataType.
     */
    abstract class FilterItem internal constructor(val text: String)

    internal class FilterHeaderRow(text: String) : FilterItem(text)
    /**
     * identifier defaults to the displayed text. Type rows pass the raw key instead, because their
     * text is a localized label.
     */
    internal class FilterItemRow(display: String, val checked: Boolean, val kind: NoteFilterKind, val identifier: String = display) : FilterItem(display)

    /**
     * Sections come in a fixed order: types only when there are at least two, then favourite
     * always, then topics and tags when non-empty. Each section is sorted by its displayed text.
     * For example, two types, no topics and one tag give seven rows: header, two types, header,
     * favourite, header, tag.
     */
    fun flattenedFilterView(): List<FilterItem> {
        val filter = this.filter ?: return listOf()
        val results = mutableListOf<FilterItem>()

        if (filter.types.count() > 1) {
            results.add(
                FilterHeaderRow(context.getString(R.string.filter_by_type))
            )

            val types = filter.types.map {
                // Any key other than the three NoteSavedFrom labels throws, so filter.types may
                // only hold those labels.
                val filterLabel = when(it.key) {
                    INetworkClient.NoteSavedFrom.GraphingCalculator.label ->  R.string.graphing_calculator
                    INetworkClient.NoteSavedFrom.Practice.label -> R.string.practice
                    INetworkClient.NoteSavedFrom.Solutions.label -> R.string.solutions
                    else -> {
                        throw Exception()
                    }
                }
                FilterItemRow(
                    context.getString(filterLabel),
                    it.value,
                    NoteFilterKind.Type,
                    it.key
                )
            }.sortedBy { it.text }

            results.addAll(types)
        }

        results.add(FilterHeaderRow(context.getString(R.string.filter_by_favorite)))
        val favoriteLabel = context.getString(R.string.favorite_starred)
        /**
         * The favourite row's identifier is its localized label, and its check state comes from
         * filter.isFavorite.
         */
        results.add(FilterItemRow(favoriteLabel, filter.isFavorite, NoteFilterKind.Favorite, favoriteLabel))

        if (filter.topics.count() > 0) {
            results.add(FilterHeaderRow(context.getString(R.string.filter_by_topic)))

            val topics = filter.topics.map {
                FilterItemRow(it.key, it.value, NoteFilterKind.Topic)
            }.sortedBy { it.text }

            results.addAll(topics)
        }

        if (filter.tags.count() > 0) {
            results.add(FilterHeaderRow(context.getString(R.string.filter_by_tag)))

            val tags = filter.tags.map {
                FilterItemRow(display = it.key, checked = it.value, kind = NoteFilterKind.Tag)
            }.sortedBy { it.text }

            results.addAll(tags)
        }

        return results
    }

    companion object {
        const val headerType = 0
        const val dataType = 1
    }
}
