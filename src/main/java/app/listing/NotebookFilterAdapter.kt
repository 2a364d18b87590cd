/*
 * Shows a NoteSelectionFilter as a RecyclerView of section headers and checkbox options. buildRows
 * flattens the filter into rows on every call, and getItemCount, getItemViewType and
 * onBindViewHolder all call it, so the list reflects the current filter with no cached rows. View
 * type 0 is a header and 1 is an option, and onCreateViewHolder picks the layout from that type.
 * Checkbox and whole-row clicks go to dispatcher objects that hold the holder, and holder.onToggle
 * calls back into this adapter through AdapterCallback with code 2.
 */
package app.listing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import app.login.ui.DispatchingClickListener
import app.login.ui.NotebookFilterViewHolder
import app.tasks.ClickDispatcher
import callbacks.AdapterCallback
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.models.NoteSelectionFilter
import com.dralaro.symbolablibrary.networking.INetworkClient

class NotebookFilterAdapter(val context: Context) :
    RecyclerView.Adapter<NotebookFilterViewHolder>() {
    /**
     * Assigning a new filter does not notify the RecyclerView; a notify call is needed before the
     * change shows.
     */
    var filter: NoteSelectionFilter? = null
    var onClear: (() -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotebookFilterViewHolder {
        val inflater = LayoutInflater.from(context)
        // Type 0 gets the header layout and any other value gets the item layout, matching the
        // values from getItemViewType.
        val layout = if(viewType == 0)
            R.layout.notebook_filter_row_header
        else
            R.layout.notebook_filter_row_item

        val v = inflater.inflate(layout, parent, false)

        val holder =
            NotebookFilterViewHolder(
                v
            )

        // findViewById returns null for ids that are absent from the inflated layout, so every
        // holder view is used null-safely.
        holder.label = v.findViewById(R.id.text1)
        holder.checkBox = v.findViewById<CheckBox>(R.id.checkbox)
        holder.separator = v.findViewById(R.id.separator)
        val entireRow = v.findViewById<View>(R.id.entire_row)
        holder.checkBox?.let { it.setOnClickListener(DispatchingClickListener(0, holder, it)) }
        entireRow?.setOnClickListener(ClickDispatcher(2, holder))
        holder.onToggle = AdapterCallback(2, this)

        return holder
    }

    override fun onBindViewHolder(holder: NotebookFilterViewHolder, position: Int) {
        // The rows are rebuilt for each bind, so the position indexes a fresh list built from the
        // current filter.
        val row = buildRows()[position]

        // Options set their label and check state, while headers set their label and toggle their
        // separator.
        if(row is NotebookFilterOption) {
            holder.label?.text = row.display
            holder.checkBox?.isChecked = row.checked
        } else {
            holder.label?.text = row.display
            // Only the header at position 0 hides its separator, so a separator appears above
            // every later section.
            holder.separator?.visibility = if(position == 0) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    override fun getItemCount(): Int = buildRows().count()

    override fun getItemViewType(position: Int): Int {
        return when(buildRows()[position]) {
            is NotebookFilterHeader -> 0
            else -> 1
        }
    }

    /**
     * For example, a filter with two types, no topics and one tag gives seven rows: the type
     * header, two type options, the favorites header, the favorite option, the tag header and one
     * tag option.
     */
    fun buildRows(): List<NotebookFilterRow> {
        // A null filter gives an empty list, so the adapter shows zero rows.
        val selectionFilter = filter ?: return listOf()
        val rows = mutableListOf<NotebookFilterRow>()

        // A single type produces no type section; two or more produce a header plus one option per
        // type.
        if(selectionFilter.typeFilter.count() > 1) {
            val typeHeader =
                context.getString(R.string.filter_by_type)
            rows.add(NotebookFilterHeader(typeHeader))

            // Each key must equal one of the three NoteSavedFrom labels, or the throw ends the
            // whole build; options are sorted by their localized text, not by key.
            val options = selectionFilter.typeFilter.map {
                NotebookFilterOption(
                    display = when(it.key) {
                        INetworkClient.NoteSavedFrom.GraphingCalculator.label -> context.getString(R.string.graphing_calculator)
                        INetworkClient.NoteSavedFrom.Practice.label -> context.getString(R.string.practice)
                        INetworkClient.NoteSavedFrom.Solutions.label -> context.getString(R.string.solutions)
                        else -> throw Exception()
                    },
                    checked = it.value,
                    kind = NoteFilterKind.Type,
                    identifier = it.key
                )
            }.sortedBy { it.display }

            rows.addAll(options)
        }

        // The favorites header and its single option appear whenever the filter is non-null, even
        // when every other section is left out.
        val favoritesHeader =
            context.getString(R.string.filter_by_favorite)
        rows.add(NotebookFilterHeader(favoritesHeader))

        // The identifier is the same localized string as the display text.
        val favorites = NotebookFilterOption(
            display = context.getString(R.string.favorite_starred),
            checked = selectionFilter.filterFavorites,
            kind = NoteFilterKind.Favorite,
            identifier = context.getString(R.string.favorite_starred)
        )

        rows.add(favorites)

        // Topic and tag sections appear only when their maps are non-empty, and each key serves as
        // both the display text and the identifier, sorted by text.
        if(selectionFilter.topicFilter.isNotEmpty()) {
            val topicHeader =
                context.getString(R.string.filter_by_topic)
            rows.add(NotebookFilterHeader(topicHeader))

            val options = selectionFilter.topicFilter.map {
                NotebookFilterOption(
                    display = it.key,
                    checked = it.value,
                    kind = NoteFilterKind.Topic,
                    identifier = it.key
                )
            }.sortedBy { it.display }

            rows.addAll(options)
        }

        if(selectionFilter.tagFilter.isNotEmpty()) {
            val tagHeader =
                context.getString(R.string.filter_by_tag)
            rows.add(NotebookFilterHeader(tagHeader))

            val options = selectionFilter.tagFilter.map {
                NotebookFilterOption(
                    display = it.key,
                    checked = it.value,
                    kind = NoteFilterKind.Tag,
                    identifier = it.key
                )
            }.sortedBy { it.display }

            rows.addAll(options)
        }

        return rows
    }
}
