/*
 * Sets up a screen for editing a note-selection filter, with close, apply and clear buttons and a
 * RecyclerView backed by NotebookFilterAdapter. onCreate rebuilds the current and blank filters
 * from Gson JSON intent extras, or uses new empty filters when an extra is absent. It keeps a copy
 * of the starting filter, and updateApplyButtonVisibility compares the current filter against that
 * copy to show or hide the apply button. The three buttons share EditNotebookFilterClickListener
 * and are told apart by the indices 0, 1 and 2.
 */
package com.dralaro.symbolablibrary.ui.activities

import callbacks.MessageCallback
import app.tasks.BackHandler
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listing.NotebookFilterAdapter
import app.login.ui.EditNotebookFilterClickListener
import com.google.gson.Gson
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.models.NoteSelectionFilter

class EditNotebookFilterActivity : LandscapeOnlyOnLargeDevicesActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notebook_filter)
        findViewById<View>(R.id.btn_close_dialog).setOnClickListener(EditNotebookFilterClickListener(this, 0))
        applyButton = findViewById(R.id.btn_apply)
        applyButton.setOnClickListener(EditNotebookFilterClickListener(this, 1))
        val clear = findViewById<View>(R.id.btn_clear)
        clear.setOnClickListener(EditNotebookFilterClickListener(this, 2))
        filterView = findViewById(R.id.filter_edit_recycler)

        adapter = NotebookFilterAdapter(this)
        adapter.onClear = MessageCallback(5, this)
        filterView.adapter = adapter
        filterView.layoutManager = LinearLayoutManager(this)

        if (intent.hasExtra("EXISTING_FILTER")) {
            val json = intent.getStringExtra("EXISTING_FILTER")
            // If Gson returns null, the !! throws instead of leaving a null filter in a non-null
            // field.
            currentSelectionFilter = Gson().fromJson(json, NoteSelectionFilter::class.java)!!
        } else {
            currentSelectionFilter = NoteSelectionFilter()
        }

        if (intent.hasExtra("BLANK_FILTER")) {
            val json = intent.getStringExtra("BLANK_FILTER")
            blankSelectionFilter = Gson().fromJson(json, NoteSelectionFilter::class.java)!!
        } else {
            blankSelectionFilter = NoteSelectionFilter()
        }

        // The snapshot is taken from the filter that was passed in, before the adapter receives
        // currentSelectionFilter. Later comparisons therefore measure edits against the starting
        // state.
        originalSelectionFilter = currentSelectionFilter.copy()
        // The adapter and this activity share the same filter object, not a copy.
        adapter.filter = currentSelectionFilter
        adapter.notifyDataSetChanged()

        val callback = BackHandler(this, 5)
        onBackPressedDispatcher.addCallback(this, callback)
    }

    companion object {}

    /**
     * Stays as the copy made in onCreate and serves as the baseline for detecting changes.
     */
    lateinit var originalSelectionFilter: NoteSelectionFilter
    lateinit var currentSelectionFilter: NoteSelectionFilter
    lateinit var blankSelectionFilter: NoteSelectionFilter
    lateinit var applyButton: View
    lateinit var filterView: RecyclerView
    lateinit var adapter: NotebookFilterAdapter

    fun updateApplyButtonVisibility() {
        // This uses NoteSelectionFilter equality. If a clear or edit returns the filter to its
        // starting values, the button hides again.
        applyButton.visibility = if (currentSelectionFilter == originalSelectionFilter) View.GONE else View.VISIBLE
    }
}
