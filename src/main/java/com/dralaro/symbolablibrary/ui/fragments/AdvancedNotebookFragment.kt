/*
 * Shows the signed-in user's saved notes in a list and lets them filter, select, tag, share,
 * favorite and open them. onCreateView reads the host arguments, picks a starting
 * NoteSelectionFilter, binds the views and then calls onReady. onReady runs refreshNotes, which
 * queries NoteRepository, fills NotebookListAdapter and shows exactly one state: login prompt,
 * empty notebook, no filtered matches, or the list. refreshEditMode then sets the edit controls
 * from editMode. Filters go to EditNotebookFilterActivity as JSON and come back through
 * onActivityResult under request code 642. The per-note callbacks hand off to the solver, the
 * graph host, the practice app or the tag and notes editors.
 */
package com.dralaro.symbolablibrary.ui.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.AppContextProvider
import app.accountsettings.ActivityRefresher
import app.install.ActivityUtils
import app.install.AppInstallPrompt
import app.listing.NotebookListAdapter
import app.listing.NotifyDataChangedTask
import app.network.tasks.UpdateNoteFavoriteTask
import app.notebook.FavoriteToggleCallback
import app.notebook.NotebookClickListener
import app.notebook.NotebookFilterTask
import com.google.gson.Gson
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.model.UpdateGraphForExample
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.models.NoteSelectionFilter
import com.dralaro.symbolablibrary.models.SolutionQuery
import com.dralaro.symbolablibrary.models.UserAccountModel
import com.dralaro.symbolablibrary.models.database.Note
import com.dralaro.symbolablibrary.models.database.NoteRepository
import com.dralaro.symbolablibrary.models.database.NoteSynchronizationJob
import com.dralaro.symbolablibrary.networking.INetworkClient.NoteSavedFrom
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.activities.EditNoteNotesActivity
import com.dralaro.symbolablibrary.ui.activities.EditNoteTagsActivity
import com.dralaro.symbolablibrary.ui.activities.EditNotebookFilterActivity
import com.dralaro.symbolablibrary.ui.views.INotebookItemCallback

/**
 * A notebook fragment that is also the INotebookItemCallback its adapter calls. Every lateinit
 * view, plus adapter and application, is assigned in onCreateView, so every method that touches
 * them depends on onCreateView having run to its end.
 */
class AdvancedNotebookFragment : MainAppFragment(), INotebookItemCallback {
    companion object{
        /**
         * A notebook for hostMode that starts filtered to the given note types; listId is kept
         * under "ListId" for the preview host.
         */
        fun newInstance(hostMode: HostMode, types: List<NoteSavedFrom>, listId: String? = null): AdvancedNotebookFragment {
            return AdvancedNotebookFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("HostMode", hostMode)
                    // Types are stored by label, and onCreateView uses the labels as keys in the
                    // starting filter's typeFilter.
                    putStringArray("DefaultFilterTypes", types.map { it.label }.toTypedArray())
                    listId?.let { putString("ListId", it) }
                }
            }
        }
    }

    lateinit var application: ApplicationBase
    lateinit var listView: ListView
    lateinit var adapter: NotebookListAdapter
    private lateinit var editBtn: View
    private lateinit var cancelBtn: View
    private lateinit var editTools: View
    private lateinit var toolPane: View
    private lateinit var filterBtnText: TextView
    private lateinit var filterBtnContainer: View
    private lateinit var loginFirstSmile : View
    private lateinit var noFilteredNotesSmile : View
    private lateinit var emptyNotebookSmile: View

    /**
     * Set only once onCreateView has assigned application, so onDestroy reads application only
     * when an observer was actually added.
     */
    private var subscriptionRegistered = false
    /**
     * Can be true only while the user is logged in and the adapter has notes; refreshEditMode
     * turns it back to false otherwise.
     */
    private var editMode = false
    lateinit var noteSelectionFilter: NoteSelectionFilter
    private var hostMode: HostMode = HostMode.Dralaro
    /**
     * Each entry is switched on in the starting filter's typeFilter; replaced by the
     * DefaultFilterTypes argument when both host keys are present.
     */
    private var defaultFilterTypes = listOf("Solutions")

    private val subscriptionListener: ActivityRefresher = ActivityRefresher(this)
    /**
     * Checked notes are kept by remoteId across a refresh, because list positions can change when
     * the notes are reloaded.
     */
    private var selectedRemoteIds: Set<String> = setOf()

    /**
     * Walks every adapter position, so the whole list is checked or unchecked, including rows that
     * are not on screen.
     */
    fun setAllItemsChecked(status: Boolean) {
        for (index in 0 until adapter.count) {
            listView.setItemChecked(index, status)
        }
    }

    /**
     * Keeps the checked positions whose value is true and maps each to its note; positions past
     * the end of adapter.notes are dropped by getOrNull. Example: checked entries {0:true,
     * 3:false, 5:true} with four notes give just note 0.
     */
    val checkedNotes: ArrayList<Note> get() {
        val items = listView.checkedItemPositions
        val ids = (0 until items.size())
            .filter { items.valueAt(it) }
            .mapNotNull { items.keyAt(it) }
            .mapNotNull { index -> adapter.notes.getOrNull(index) }
        return ArrayList(ids)
    }

    /**
     * Sends the current filter and a fresh blank filter as JSON so the editor can offer a reset;
     * onActivityResult below handles request code 642.
     */
    fun openFilterEditor()
    {
        if(!attached)
            return

        val context = ActivityUtils.findActivity(this) ?: return
        val application = application as ApplicationBase
        val blankFilter = (application.noteRepository as NoteRepository).createSelectionFilter()
        val intent = Intent(context, EditNotebookFilterActivity::class.java)
        intent.putExtra("EXISTING_FILTER", Gson().toJson(noteSelectionFilter))
        intent.putExtra("BLANK_FILTER", Gson().toJson(blankFilter))

        // The request goes out through the host activity, not through this fragment.
        context.startActivityForResult(intent, 642)
    }

    /**
     * Sets the edit, cancel, tool and filter controls from editMode and gives the adapter the
     * matching selectable flag.
     */
    private fun refreshEditMode() {
        val application = application as ApplicationBase
        val userAccountModel = application.userAccountModel as UserAccountModel
        // With no login or no notes, edit mode is forced off and both toggle buttons are hidden;
        // editTools and the filter button keep whatever visibility they had.
        if(!userAccountModel.isLoggedIn || adapter.notes.isEmpty())
        {
            editBtn.visibility = View.GONE
            cancelBtn.visibility = View.GONE
            editMode = false
            adapter.selectable = false
            adapter.activity.runOnUiThread(NotifyDataChangedTask(adapter, 1))
            return
        }

        if (editMode) {
            // Multiple choice lets the list hold several checked rows while editing.
            listView.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
            editTools.visibility = View.VISIBLE
            filterBtnContainer.visibility = View.INVISIBLE
            editBtn.visibility = View.GONE
            cancelBtn.visibility = View.VISIBLE
        } else {
            // Rows are unchecked before choice mode is dropped, so no stale selection shows up the
            // next time edit mode opens.
            setAllItemsChecked(false)
            listView.choiceMode = AbsListView.CHOICE_MODE_NONE
            editTools.visibility = View.INVISIBLE
            filterBtnContainer.visibility = View.VISIBLE
            editBtn.visibility = View.VISIBLE
            cancelBtn.visibility = View.GONE
        }

        adapter.selectable = editMode
        adapter.activity.runOnUiThread(NotifyDataChangedTask(adapter, 1))
    }

    /**
     * Hides all five state views first, so only the branch taken below makes one of them visible
     * again.
     */
    fun refreshNotes() {
        emptyNotebookSmile.visibility = View.GONE
        loginFirstSmile.visibility = View.GONE
        noFilteredNotesSmile.visibility = View.GONE
        listView.visibility = View.GONE
        toolPane.visibility = View.GONE

        val application = application as ApplicationBase
        val userAccountModel = application.userAccountModel as UserAccountModel
        if(!userAccountModel.isLoggedIn) {
            loginFirstSmile.visibility = View.VISIBLE
        } else{
            // Get the existing selection
            if(listView.choiceMode == AbsListView.CHOICE_MODE_MULTIPLE) {
                val items = listView.checkedItemPositions
                selectedRemoteIds = (0 until items.size())
                    .filter { items.valueAt(it) }
                    .map { items.keyAt(it) }
                    .mapNotNull { adapter.notes.getOrNull(it)?.remoteId }
                    .toSet()
            }
            val noteRepository = (application.noteRepository as NoteRepository)
            val notes = noteRepository.getNotes(noteSelectionFilter).toTypedArray()

            val activity = ActivityUtils.findActivity(this)
            if (activity != null) {
                // The filter button icon shows whether any filter is active.
                if(noteSelectionFilter.isUnfiltered()) {
                    filterBtnText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(activity, R.drawable.btn_filter)
                        , null, null, null)
                } else {
                    filterBtnText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(activity, R.drawable.btn_filter_active)
                        , null, null, null)
                }
            }

            adapter.notes = notes
            adapter.activity.runOnUiThread(NotifyDataChangedTask(adapter, 0))

            // Restore the existing selection.
            if(listView.choiceMode == AbsListView.CHOICE_MODE_MULTIPLE) {
                setAllItemsChecked(false)
                for(id in selectedRemoteIds) {
                    val index = adapter.notes.indexOfFirst { it.remoteId == id }
                    if(index > -1)
                        listView.setItemChecked(index, true)
                }
            }

            // An empty notebook outranks an empty filtered result. The list shows whenever the
            // notebook is not empty and either notes matched or the filter is unfiltered.
            if(noteRepository.getNoteCount() == 0L) {
                emptyNotebookSmile.visibility = View.VISIBLE
            } else if(notes.isEmpty() && !noteSelectionFilter.isUnfiltered()) {
                noFilteredNotesSmile.visibility = View.VISIBLE
            } else {
                listView.visibility = View.VISIBLE
                toolPane.visibility = View.VISIBLE
            }
        }

        // Runs last so the edit buttons reflect the list that was just loaded.
        refreshEditMode()
    }

    /**
     * Logged-out users can never enter edit mode. When the requested mode equals the current one,
     * nothing is redrawn.
     */
    fun setEditMode(editMode: Boolean) {
        var localEditMode = editMode
        val application = application as ApplicationBase
        val userAccountModel = application.userAccountModel as UserAccountModel
        if (!userAccountModel.isLoggedIn)
            localEditMode = false

        if (localEditMode == this.editMode)
            return

        this.editMode = localEditMode
        refreshEditMode()
    }

    /**
     * Opens the tag editor for a single note, keyed by its problem and question pair.
     */
    override fun onEditTags(note: Note?) {
        note ?: return
        val problemKey = Pair(note.problem, note.dralaroQuestion)
        val tags = note.tags
        val notesAndTags = hashMapOf(problemKey to tags)
        EditNoteTagsActivity.start(ActivityUtils.findActivity(this), setOf(problemKey), tags, notesAndTags)
    }

    /**
     * Finds the row by matching the note's problem text.
     */
    override fun setNoteChecked(note: Note?, checked: Boolean) {
        val noteProblem = note?.problem ?: return
        listView.setItemChecked(adapter.notes.indexOfFirst { it.problem == noteProblem }, checked)
    }

    /**
     * Logs the view, then passes the note's remoteId to the host activity, which must implement
     * UpdateGraphForExample or the cast throws.
     */
    override fun onOpenGraph(note: Note?) {
        val activity = ActivityUtils.findActivity(this) ?: return
        val remoteId = note?.remoteId ?: return
        val application = application as ApplicationBase
        application.networkClient.logActivity(LogActivityTypes.Notebook, "ViewNote", note.savedFrom ?: "", note.problem ?: "")
        (activity as UpdateGraphForExample).updateFunctions(remoteId)
    }

    /**
     * Launches the practice app at the note's topic, subtopic and question. When the package is
     * not installed the prompt is shown with false; when it is installed but no activity resolves,
     * the prompt is shown with true.
     */
    override fun onOpenPractice(note: Note?) {
        val activity = ActivityUtils.findActivity(this) ?: return
        note?.remoteId ?: return
        val application = application as ApplicationBase
        application.networkClient.logActivity(LogActivityTypes.Notebook, "ViewNote", note.savedFrom ?: "", note.problem ?: "")

        val mainApplication = application as GraphingCalculatorApp
        val installPrompt = AppInstallPrompt(mainApplication)
        val practiceIntent = activity.packageManager.getLaunchIntentForPackage("com.dralaro.practice")
        if(practiceIntent == null){
            installPrompt.showPracticeInstallPrompt(activity, false)
        } else {
            val resolvedIntent = AppInstallPrompt.resolveActivityIntent(activity, "com.dralaro.practice"
                ,"com.dralaro.practice.activities.PracticeActivity"
                ,"com.dralaro.practice.PRACTICE"
                ,"com.dralaro.practice.PRACTICE")

            if(resolvedIntent == null) {
                installPrompt.showPracticeInstallPrompt(activity, true)
                return
            }

            // The topic comes from the note, while the subtopic and question index are read from
            // its URL query or from its fragment.
            val noteUrl = Uri.parse(note.url)

            // Fragment args are parsed as "key=value" pairs joined by "&"; a pair with no "="
            // is skipped.
            note.topic?.also { topicId ->
                val fragmentArgs = noteUrl.fragment?.split("&")
                    ?.map { it.split("=") }
                    ?.mapNotNull { if (it.size < 2) null else Pair(it[0], it[1]) }?.toMap()

                // Query parameters win over the fragment, and camelCase wins over lowercase. With
                // no subtopic anywhere, the method returns without starting anything.
                val urlSubTopicId = noteUrl.getQueryParameter("subTopic") ?:
                noteUrl.getQueryParameter("subtopic") ?:
                fragmentArgs?.get("subTopic") ?:
                fragmentArgs?.get("subtopic") ?: return

                val urlQIndex = noteUrl.getQueryParameter("qindex") ?: fragmentArgs?.get("qindex")

                // Shift qindex down by one for the practice app
                val qIndex = if(urlQIndex == null) null else Integer.parseInt(urlQIndex) - 1

                resolvedIntent.putExtra("TOPIC_ID", topicId)
                resolvedIntent.putExtra("SUBTOPIC_ID", urlSubTopicId)
                resolvedIntent.putExtra("PROBLEM_INDEX", qIndex)

                activity.startActivity(resolvedIntent)
            }
        }
    }

    /**
     * Needs both a host activity and a problem text; otherwise it does nothing.
     */
    override fun onSolveNote(note: Note?) {
        val activity = ActivityUtils.findActivity(this) ?: return
        val noteProblem = note?.problem ?: return
        openNoteProblemInDralaro(activity, noteProblem, note)
    }

    /**
     * A note carrying both a question and a display opens as that question; otherwise its problem
     * text is sent as user input. The view is logged and the query goes to the solver with the
     * source "notebook".
     */
    private fun openNoteProblemInDralaro(context: Activity, noteProblem: String, note: Note?) {
        val noteDralaroQuestion = note?.dralaroQuestion
        val noteDisplay = note?.display
        val query = if(noteDralaroQuestion != null && noteDisplay != null) {
            SolutionQuery.DralaroQuestion(noteDralaroQuestion, noteDisplay)
        } else {
            SolutionQuery.UserInput(noteProblem)
        }
        val application = application as ApplicationBase
        application.networkClient.logActivity(LogActivityTypes.Notebook, "ViewNote", note?.savedFrom ?: "", noteProblem)
        (application as GraphingCalculatorApp).openInSolver(query, context, "notebook")
    }

    /**
     * Cancelled results and results without data are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null || resultCode != Activity.RESULT_OK) {
            return
        }

        // Only 642 is acted on; other codes, including the 539 that onEditNotes uses, fall through
        // the when.
        when (requestCode) {
            642 -> {
                // A missing extra or JSON that parses to null leaves the current filter unchanged.
                var filter: NoteSelectionFilter? = if(data.hasExtra("EXISTING_FILTER")) {
                    val jsonFilter = data.getStringExtra("EXISTING_FILTER")
                    val gson = Gson()
                    gson.fromJson(jsonFilter, NoteSelectionFilter::class.java)
                } else null

                filter ?: return
                noteSelectionFilter = filter

                // The filter's string form is logged as the summary, then the list is reloaded
                // with it.
                val filterSummary = filter.toString()
                val application = (ActivityUtils.findActivity(this))?.application as? AppContextProvider
                application?.networkClient?.logActivity(LogActivityTypes.Notebook,"Filter", filterSummary)
                refreshNotes()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val arguments = arguments
        // HostMode and DefaultFilterTypes are only read together. If either key is absent, the
        // defaults Dralaro and "Solutions" stay. A present HostMode key that isn't a HostMode
        // throws on !!.
        if(arguments != null && arguments.containsKey("HostMode") && arguments.containsKey("DefaultFilterTypes")) {
            // From Android 13 (TIRAMISU) the typed getSerializable overload is used; older
            // versions fall back to the untyped call and a cast.
            hostMode = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments.getSerializable("HostMode", HostMode::class.java)
            } else {
                arguments.getSerializable("HostMode") as? HostMode
            })!!
            defaultFilterTypes = (arguments.getStringArray("DefaultFilterTypes") ?: arrayOf())
                .toList()
        }
        val myFragmentView = inflater.inflate(R.layout.fragment_advanced_notebook, container, false)
        // Without an ApplicationBase host, the bare inflated view is returned, nothing is wired,
        // and subscriptionRegistered stays false.
        val myApplication = ActivityUtils.findActivity(this)?.application as? ApplicationBase ?: return myFragmentView

        application = myApplication
        subscriptionRegistered = true

        // Use the default type filter, or an unfiltered one when that filter matches no notes but the notebook has some.
        val context = ActivityUtils.findActivity(this)
        // Starts from a blank filter with each default type switched on.
        val blankFilter = (application.noteRepository as NoteRepository).createSelectionFilter().also {
            for(type in defaultFilterTypes) {
                it.typeFilter[type] = true
            }
        }

        // Example: defaults ["Solutions"] and five saved notes that match none of them give an
        // unfiltered filter, so the user still sees notes. An empty notebook keeps the default
        // filter.
        noteSelectionFilter = when
        {
            (application.noteRepository as NoteRepository).getNotes(blankFilter).isNotEmpty() -> blankFilter
            (application.noteRepository as NoteRepository).getNoteCount() > 0 -> (application.noteRepository as NoteRepository).createSelectionFilter()
            else -> blankFilter
        }

        listView = myFragmentView.findViewById(R.id.advanced_notebook_listview)
        if(context != null) {
            adapter = NotebookListAdapter(context, application, this, hostMode)
        }
        // adapter is assigned only when context was found; this line reads it either way.
        listView.adapter = adapter

        editBtn = myFragmentView.findViewById(R.id.btn_edit)
        // Each control gets its own numeric code with this fragment as the target of its
        // NotebookClickListener.
        editBtn.setOnClickListener(NotebookClickListener(this, 6))

        cancelBtn = myFragmentView.findViewById(R.id.btn_edit_cancel)
        cancelBtn.setOnClickListener(NotebookClickListener(this, 7))

        val markAsLearningBtn = myFragmentView.findViewById<View>(R.id.btn_mark)
        markAsLearningBtn.setOnClickListener(NotebookClickListener(this, 8))

        editTools = myFragmentView.findViewById(R.id.notebook_edit_tools)
        toolPane = myFragmentView.findViewById(R.id.notebook_tool_pane)
        loginFirstSmile = myFragmentView.findViewById<View>(R.id.blank_notebook_smile)
        noFilteredNotesSmile = myFragmentView.findViewById<View>(R.id.no_filtered_notes_smile)
        emptyNotebookSmile = myFragmentView.findViewById<View>(R.id.empty_notebook_smile)

        myFragmentView.findViewById<View>(R.id.btn_trash).setOnClickListener(NotebookClickListener(this, 9))

        filterBtnContainer = myFragmentView.findViewById(R.id.btn_filter_container)
        filterBtnContainer.setOnClickListener(NotebookClickListener(this, 10))
        myFragmentView.findViewById<View>(R.id.edit_filter_text).setOnClickListener(NotebookClickListener(this, 11))
        myFragmentView.findViewById<View>(R.id.reset_filter_text).setOnClickListener(NotebookClickListener(this, 0))
        filterBtnText = myFragmentView.findViewById(R.id.btn_filter_text)

        myFragmentView.findViewById<View>(R.id.btn_share).setOnClickListener(NotebookClickListener(this, 1))
        myFragmentView.findViewById<View>(R.id.btn_tag).setOnClickListener(NotebookClickListener(this, 2))
        myFragmentView.findViewById<View>(R.id.blank_notebook_login_text).setOnClickListener(NotebookClickListener(this, 3))
        myFragmentView.findViewById<View>(R.id.empty_notebook_go_to_home_text).setOnClickListener(NotebookClickListener(this, 4))
        val btnClose = myFragmentView.findViewById<View>(R.id.close_btn)
        btnClose.setOnClickListener(NotebookClickListener(this, 5))

        // Subscribe to subscription change notifications
        application.eventListener.addObserver("SubscriptionChangeNotification", subscriptionListener)

        // Customize based on the host
        if(hostMode == HostMode.GraphingCalculator) {
            val emptyNotebookButton = myFragmentView.findViewById<TextView>(R.id.empty_notebook_go_to_home_text)
            emptyNotebookButton.text = getString(R.string.start_saving_graphs)
        }

        // The close button appears only when the host is Dralaro.
        if(hostMode != HostMode.Dralaro) {
            btnClose.visibility = View.GONE
        }

        // Loads the notes and starts a sync as soon as the views exist.
        onReady()
        return myFragmentView
    }

    /**
     * Pairs with the subscription observer added in onCreateView.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (subscriptionRegistered)
            application.eventListener.removeObserver(subscriptionListener)
    }

    /**
     * The refresh observer is attached only while resumed; it is removed here and added again in
     * onResume.
     */
    override fun onPause() {
        super.onPause()
        val application = application as ApplicationBase
        application.eventListener.removeObserver(notesRefreshListener)
    }

    /**
     * Together with the onReady call in onCreateView, a first display runs onReady twice.
     */
    override fun onResume() {
        super.onResume()
        val application = application as ApplicationBase
        application.eventListener.addObserver("NotesRefreshedNotification", notesRefreshListener)
        // Shown again (its tab selected, the app back): the account's notes as they are now, after
        // a log out, a sign-in or a cleared notebook while the refreshes went unheard.
        onReady()
    }

    /**
     * A single listener instance, so the same object is added in onResume and removed in onPause.
     */
    private val notesRefreshListener = NotebookFilterTask(this)

    /**
     * Passes the note's problem, question and current text (empty when none) to the notes editor
     * under request code 539. Problem and question extras are set only when they are non-null.
     */
    override fun onEditNotes(note: Note?) {
        note ?: return
        val activity = ActivityUtils.findActivity(this)
        val notesText = note.notes ?: ""

        activity.apply {
            val problem = note.problem
            val dralaroQuestion = note.dralaroQuestion

            if(this != null) {
                val intent = Intent(this, EditNoteNotesActivity::class.java)
                problem?.apply { intent.putExtra("NOTE_PROBLEM", problem) }
                dralaroQuestion?.apply { intent.putExtra("NOTE_DRALARO_QUESTION", dralaroQuestion) }
                intent.putExtra("NOTE_NOTES", notesText)
                val application = this.application as? AppContextProvider
                application?.networkClient?.logActivity(LogActivityTypes.Notebook, "NotesEdit", "Open")
                this.startActivityForResult(intent, 539)
            }
        }
    }

    /**
     * Updates the adapter row and the local repository first, then sends the change on the network
     * client's important executor. FavoriteToggleCallback receives the requested value and
     * remoteId; notes without a remoteId are ignored.
     */
    override fun setNoteFavorite(note: Note?, isFavorite: Boolean) {
        note ?: return
        val remoteId = note.remoteId ?: return
        adapter.updateNoteChecked(remoteId, isFavorite)
        ((application as ApplicationBase).noteRepository as NoteRepository).setFavorite(remoteId, isFavorite)
        val favoriteToggleCallback = FavoriteToggleCallback(isFavorite, this, remoteId)
        ((application as ApplicationBase).networkClient as NetworkClient).let { UpdateNoteFavoriteTask(it, note.problem, note.dralaroQuestion, isFavorite, favoriteToggleCallback).executeOnExecutor(it.importantExecutor.executor) }
    }

    /**
     * Reading this has a side effect. In edit mode it leaves edit mode and returns true, meaning
     * the back press was used up; otherwise it returns false.
     */
    override val isReady: Boolean get() {
        if (editMode) {
            setEditMode(false)
            return true
        }
        return false
    }

    /**
     * A host activity's back press: it first leaves edit mode, then closes the activity.
     */
    fun onBackPressed() {
        // The first press leaves edit mode; a press outside edit mode finishes the host activity.
        if (!isReady)
            ActivityUtils.findActivity(this)?.finish()
    }

    /**
     * Logs an open event with the number of notes currently in the adapter.
     */
    override fun applyState(isReady: Boolean) {
        val application = application as ApplicationBase
        application.networkClient.logActivity(LogActivityTypes.Notebook, "Open", adapter.notes.size.toString())
    }

    /**
     * Reloads the list from the repository, then asks NoteSynchronizationJob to start syncing.
     */
    override fun onReady() {
        refreshNotes()

        val application = application as ApplicationBase
        val synchronizationJob = application.synchronizationJob as NoteSynchronizationJob
        synchronizationJob.startSync()
    }
}
