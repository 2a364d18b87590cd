package com.dralaro.symbolablibrary.notebook

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.network.tasks.LoginEvents
import app.listing.NotebookFilterOption
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.activities.MainActivity
import com.dralaro.graphingcalculator.fragments.NotebookHostFragment
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.account.AccountTabDriver
import com.dralaro.symbolablibrary.models.IUserAccountModel
import com.dralaro.symbolablibrary.models.NoteSelectionFilter
import com.dralaro.symbolablibrary.models.NoteWeb
import com.dralaro.symbolablibrary.ui.activities.EditNoteNotesActivity
import com.dralaro.symbolablibrary.ui.activities.EditNoteTagsActivity
import com.dralaro.symbolablibrary.ui.activities.EditNotebookFilterActivity
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import com.dralaro.symbolablibrary.ui.fragments.AdvancedNotebookFragment
import com.dralaro.symbolablibrary.ui.views.AdvancedNoteView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import com.google.gson.Gson
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import com.dralaro.symbolablibrary.networking.StandInSupport
import standin.StandIn
import standin.waitUntil
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The notebook tab (MainActivity, tab 1) against the server stand-in: each test starts the app,
 * opens the tab and, where it needs an account, signs up through the app's own login code as the
 * login screen does, then returns to the tab.
 */
@RunWith(RobolectricTestRunner::class)
class NotebookTabTest {
    /**
     * GRAPH is the savedFrom value given to every graph note put on the server; notes saved from
     * anywhere else (the "Solutions" ones) are left out by the tab's first filter.
     */
    companion object {
        private const val GRAPH = "Graphing Calculator"
    }

    @get:Rule
    val standIn = StandIn()
    /**
     * Read through the rule on each use, because the rule's server is a lateinit set only in its
     * before step.
     */
    private val server get() = standIn.server

    private val app get() = RuntimeEnvironment.getApplication() as GraphingCalculatorApp
    /**
     * A random address for each test instance, used by signUp and as the server-side key in
     * addNote and notes.
     */
    private val email = "nb-${UUID.randomUUID()}@example.com"
    private lateinit var main: ActivityController<MainActivity>
    private lateinit var notebook: AdvancedNotebookFragment

    /**
     * Runs main-looper tasks that fall due while the shadow clock moves on by 20 ms.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /**
     * Polls with a 20 ms clock step and fails after 10 seconds, which is shorter than waitUntil's
     * own defaults.
     */
    private fun waitFor(what: String, done: () -> Boolean) = waitUntil(what, Duration.ofMillis(20), 10_000, done)

    /** Starts the app's main screen and selects the notebook tab. */
    private fun openTab() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Index 1 of the tab layout is the notebook tab, index 0 is home (see
        // loggedOutAsksToLogInThenListsTheUnpaidLimit) and index 3 is the account tab.
        main.get().tabLayout.getTabAt(1)!!.select()
        idle()
        // The list fragment sits in the host fragment's child manager, and both single() calls
        // fail unless exactly one fragment of each type is present.
        notebook = main.get().supportFragmentManager.fragments.filterIsInstance<NotebookHostFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<AdvancedNotebookFragment>().single()
    }

    /** Signs up through NetworkClient and UserAccountModel, as the login screen does, and waits for the account data. */
    private fun signUp() {
        // Any one of the three callbacks counts the latch down, so the await returns after the
        // first outcome, whether success or error.
        val done = CountDownLatch(1)
        var error: String? = null
        app.networkClient.loginOrSignupWithEmail(email, "secret-1", "Ada", "Lovelace", true, false, object : LoginEvents {
            override fun showLoginError(resId: Int) { error = app.getString(resId); done.countDown() }
            override fun showErrorModal(message: String) { error = message; done.countDown() }
            override fun onLoginSuccess(loginType: IUserAccountModel.LoginType, connectedId: String, userId: String?, newUser: Boolean) {
                // The login screen's success path is copied here, since no screen exists in this
                // flow: without onLogin the account model would not load the user's data.
                app.userAccountModel.onLogin(connectedId, userId)
                done.countDown()
            }
        }, "Notebook")
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertNull(error)
        // The tab only lists notes once the initial user-data task has finished.
        assertTrue(app.userAccountModel.initialUserDataTask.waitForCompletion(10, TimeUnit.SECONDS))
    }

    /** The login screen closes: the main screen resumes, and the tab syncs [stored] notes and lists [shown]. */
    private fun returnToTab(stored: Int, shown: Int = stored) {
        // Pausing and then resuming the screen acts as if the login screen had closed; the resume
        // starts the tab's sync.
        main.pause().resume()
        // Both counts must match: stored counts every note in the repository, and shown counts
        // only what the filter lets into the adapter.
        waitFor("$stored notes") { app.noteRepository.getNoteCount() == stored.toLong() && notebook.adapter.notes.size == shown }
        // The tab's other sync requests (on resume, and the refetch they ask for) end too.
        StandInSupport.idleUntilNetworkQuiet(app)
        // Delivers the main-thread callbacks the finished network tasks posted.
        idle()
    }

    /**
     * requireView throws when the fragment has no view yet, so openTab must have run.
     */
    private fun view(id: Int): View = notebook.requireView().findViewById(id)

    /** The list's row showing this note's problem. */
    private fun row(problem: String): AdvancedNoteView {
        var found: AdvancedNoteView? = null
        waitFor("the row of $problem") {
            val list = notebook.listView
            // Only rows that currently exist as child views of the list are searched, so the note
            // has to be laid out on screen.
            found = (0 until list.childCount).map { list.getChildAt(it) as AdvancedNoteView }.firstOrNull { it.note?.problem == problem }
            found != null
        }
        // The !! holds, because waitFor returns only after found was set and otherwise fails the
        // test.
        return found!!
    }

    /**
     * The adapter may hold more notes than it lists, as with twelve notes and an unpaid limit of
     * ten, so only the first count entries are counted.
     */
    private fun shown(): Set<String> = notebook.adapter.notes.take(notebook.adapter.count).mapNotNull { it.problem }.toSet()

    /**
     * Signs up with these graphs (problem to favourite) and, if given, a problem saved from the
     * solver on the server, and opens the tab on them; the tab's first filter shows the graphs.
     */
    private fun openWith(vararg graphs: Pair<String, Boolean>, tags: Map<String, Array<String>> = mapOf(), solved: String? = null) {
        // The tab is opened while logged out, and the notes go onto the server only after the
        // account exists.
        openTab()
        signUp()
        // A graph with no entry in tags gets an empty array, spread into addNote's vararg.
        for ((problem, favorite) in graphs) server.addNote(email, GRAPH, problem, "Graphing", favorite, *(tags[problem] ?: arrayOf()))
        solved?.let { server.addNote(email, "Solutions", it, "Algebra", false) }
        // Example: two graphs plus a solved problem means 3 stored but 2 shown, because the first
        // filter keeps only graphs.
        returnToTab(graphs.size + (if (solved != null) 1 else 0), graphs.size)
    }

    /** Starts the activity the tab asked for, as Android would. */
    private fun <T : Activity> started(type: Class<T>): Pair<Intent, T> {
        // nextStartedActivity takes the intent off the shadow's queue, so each call uses up one
        // start request.
        val intent = shadowOf(main.get()).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // Building the activity from the same intent passes along the extras the tab put in it.
        return intent to Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The filter editor's option row with this label, scrolled into view. */
    private fun option(editor: EditNotebookFilterActivity, label: String): View {
        val position = editor.adapter.buildRows().indexOfFirst { it is NotebookFilterOption && it.display == label }
        // RecyclerView only creates holders for positions it has laid out, so the row is scrolled
        // to before it is looked up.
        editor.filterView.scrollToPosition(position)
        idle()
        return editor.filterView.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Runs the editor, taps these options, applies, and hands the result back to the tab. */
    private fun filterBy(vararg labels: String, clearFirst: Boolean = false) {
        view(R.id.edit_filter_text).performClick()
        val (request, editor) = started(EditNotebookFilterActivity::class.java)
        // With clearFirst the editor starts from no selection; otherwise taps toggle options on
        // top of the tab's current filter.
        if (clearFirst) editor.findViewById<View>(R.id.btn_clear).performClick()
        labels.forEach { option(editor, it).performClick() }
        editor.findViewById<View>(R.id.btn_apply).performClick()
        assertTrue(editor.isFinishing)
        val result = shadowOf(editor)
        // The result goes back with the original request intent so the tab's onActivityResult sees
        // its own request; the idle afterwards lets the list refresh.
        shadowOf(main.get()).receiveResult(request, result.resultCode, result.resultIntent)
        idle()
    }

    private fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * The text of the most recent dialog's message view, used to check which prompt the tab
     * showed.
     */
    private fun dialogText() = latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Installs the solver app with the activity that takes a problem to solve. */
    private fun installSolver() {
        val pm = shadowOf(app.packageManager)
        // Registers the package, a launcher activity and an exported solver activity that accepts
        // the SOLVE action with the SOLUTION category, so the tab can resolve a solver intent.
        pm.installPackage(PackageInfo().apply { packageName = "com.devsense.dralaro" })
        val launcher = ComponentName("com.devsense.dralaro", "com.devsense.Launcher")
        pm.addActivityIfNotPresent(launcher)
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val solver = ComponentName("com.devsense.dralaro", "com.devsense.activities.MainActivity")
        pm.addActivityIfNotPresent(solver).exported = true
        pm.addIntentFilterForActivity(solver, IntentFilter("com.devsense.dralaro.SOLVE").apply { addCategory("com.devsense.dralaro.SOLUTION") })
    }

    @Test
    fun loggedOutAsksToLogInThenListsTheUnpaidLimit() {
        openTab()
        assertEquals(View.VISIBLE, view(R.id.blank_notebook_smile).visibility)
        view(R.id.blank_notebook_login_text).performClick()
        // The login link only asks for LoginActivity2021; the test then signs up directly rather
        // than driving that screen.
        assertEquals(LoginActivity2021::class.java.name, shadowOf(main.get()).nextStartedActivity.component!!.className)

        signUp()
        returnToTab(0)
        view(R.id.empty_notebook_go_to_home_text).performClick()
        // The empty notebook's "go to home" link switches the pager to page 0.
        assertEquals(0, main.get().viewPager.currentItem)
        main.get().tabLayout.getTabAt(1)!!.select()
        repeat(12) { server.addNote(email, GRAPH, "y=$it x", "Graphing", false) }
        returnToTab(12)
        assertEquals(View.VISIBLE, notebook.listView.visibility)
        // Twelve notes are stored but an account with no subscription is listed only ten; compare
        // subscribedAccountListsEveryNote.
        assertEquals(10, notebook.listView.adapter.count)
    }

    @Test
    fun logOutThenTheTabAsksToLogIn() {
        openWith("y=x" to false)
        main.get().tabLayout.getTabAt(3)!!.select()
        // Logging out from the account tab has to bring back the tab's logged-out prompt and hide
        // the list.
        AccountTabDriver(standIn).clickRow(main.get(), "LOG_OUT")
        main.get().tabLayout.getTabAt(1)!!.select()
        idle()
        assertEquals(View.VISIBLE, view(R.id.blank_notebook_smile).visibility)
        assertEquals(View.GONE, notebook.listView.visibility)
    }

    @Test
    fun signInFromTheTabsPromptListsTheNotes() {
        val d = AccountTabDriver(standIn)
        // The account and its graph are created outside the app, so the notes reach the tab only
        // through the login screen's sign-in.
        d.saveGraphElsewhere(d.signUpElsewhere(email, "secret-1", "Ada", "Lovelace"), "Circle")
        openTab()
        view(R.id.blank_notebook_login_text).performClick()
        // Pausing the main screen while the login activity runs mimics Android; resuming it
        // afterwards triggers the sync.
        main.pause()
        d.signIn(main.get(), email, "secret-1", d.next(main.get(), LoginActivity2021::class.java))
        main.resume()
        waitFor("the tab to list the note") { shown() == setOf("Circle") && notebook.listView.visibility == View.VISIBLE }
    }

    @Test
    fun filterEditorTogglesAppliesAndClearsAndResetClears() {
        openWith("a" to true, "b" to false, "c" to false, tags = mapOf("b" to arrayOf("exam"), "c" to arrayOf("homework")))
        // Only "a" is a favourite.
        filterBy("Favorites")
        assertEquals(setOf("a"), shown())
        // Values within one category match any: "b" has exam and "c" has homework, so both show.
        filterBy("exam", "homework", clearFirst = true)
        assertEquals(setOf("b", "c"), shown())
        // A filter that matches nothing can be reset from its empty state.
        filterBy("Favorites")
        assertTrue(view(R.id.reset_filter_text).isShown)
        view(R.id.reset_filter_text).performClick()
        assertEquals(setOf("a", "b", "c"), shown())
        assertTrue(notebook.noteSelectionFilter.isUnfiltered())
    }

    @Test
    fun favouriteIsSavedOnTheServer() {
        openWith("y=x" to false)
        // Tapping the star must update the server and also the repository's favourites filter.
        row("y=x").findViewById<CheckBox>(R.id.favorite_icon).performClick()
        waitFor("the server's favourite") { server.notes(email)["y=x"]!!.favorite }
        assertTrue(app.noteRepository.getNotes(app.noteRepository.createSelectionFilter().apply { filterFavorites = true }).any { it.problem == "y=x" })
    }

    @Test
    fun tagEditorAddsAndRemovesTagsAndSavesThem() {
        openWith("y=x" to false, "y=2x" to false, tags = mapOf("y=x" to arrayOf("exam"), "y=2x" to arrayOf("homework")))
        row("y=x").findViewById<View>(R.id.btn_tag_single_note).performClick()
        val (_, editor) = started(EditNoteTagsActivity::class.java)
        assertEquals(listOf("exam"), editor.selectedTagsView.tags)
        assertEquals(listOf("homework"), editor.availableTagsView.tags)
        editor.tagInput.setText("final")
        // With text in the input, apply adds "final" as a selected tag and leaves the editor open,
        // so the selection becomes exam and final.
        editor.applyButton.performClick()
        ((editor.selectedTagsView.getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        assertEquals(listOf("final"), editor.selectedTagsView.tags)
        // The second apply saves the selection to the server and closes the editor.
        editor.applyButton.performClick()
        waitFor("the server's tags") { server.notes(email)["y=x"]!!.tags == listOf("final") }
        waitFor("the list's tags") { notebook.adapter.notes.first { it.problem == "y=x" }.tags == setOf("final") }
        assertTrue(editor.isFinishing)
        // The tag button shows checked once the note has tags.
        assertTrue(row("y=x").findViewById<CheckBox>(R.id.btn_tag_single_note).isChecked)
    }

    @Test
    fun notesEditorSavesAndClearsTheText() {
        openWith("y=x" to false)
        for (text in listOf("Check the roots", "")) {
            // The server dates a change to the second, and the sync keeps the stored note unless
            // the server's is newer, so each edit goes in a later second.
            Thread.sleep(1_010 - System.currentTimeMillis() % 1_000)
            row("y=x").findViewById<View>(R.id.btn_show_notes).performClick()
            val (_, editor) = started(EditNoteNotesActivity::class.java)
            // The second pass uses the clear button, which must save an empty note text.
            if (text.isEmpty()) editor.clearButton.performClick() else editor.inputText.setText(text)
            editor.saveNoteNotesButton.performClick()
            waitFor("the server's notes \"$text\"") { server.notes(email)["y=x"]!!.notes == text && editor.isFinishing }
            waitFor("the list's notes") { notebook.adapter.notes.single().notes.orEmpty() == text }
        }
    }

    @Test
    fun editModeSelectsAndDeletesOnTheServer() {
        openWith("a" to false, "b" to false, "c" to false)
        view(R.id.btn_edit).performClick()
        // The mark button selects every row when pressed once and clears the selection when
        // pressed again.
        view(R.id.btn_mark).performClick()
        assertEquals(3, notebook.listView.checkedItemCount)
        view(R.id.btn_mark).performClick()
        assertEquals(0, notebook.listView.checkedItemCount)
        row("a").findViewById<View>(R.id.row_check_box).performClick()
        row("b").findViewById<View>(R.id.row_check_box).performClick()
        view(R.id.btn_trash).performClick()
        // The confirmation text includes the number of selected notes, here 2.
        assertEquals(app.getString(R.string.are_you_sure_you_want_to_delete, 2), dialogText())
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the deletion") { notebook.adapter.notes.map { it.problem } == listOf("c") }
        assertEquals(setOf("c"), server.notes(email).keys)
        assertEquals(app.getString(R.string.deleted_notes, 2), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareOpenGraphAndOpenInSolver() {
        openWith("y=x" to false, "y=2x" to false, solved = "x^2=4")
        view(R.id.btn_edit).performClick()
        view(R.id.btn_mark).performClick()
        view(R.id.btn_share).performClick()
        val share = shadowOf(main.get()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // Each graph by its own url on the server, then the app's text.
        val links = notebook.adapter.notes.joinToString("\n") { server.baseUrl() + it.url }
        assertEquals(app.getString(R.string.solutions_share_preamble) + links + "\n" + app.getString(R.string.graphing_calculator_share_text),
            share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        view(R.id.btn_edit_cancel).performClick()

        row("y=x").findViewById<View>(R.id.go_action).performClick()
        idle()
        // Opening a graph note switches the pager to the home page.
        assertEquals(0, main.get().viewPager.currentItem)

        main.get().tabLayout.getTabAt(1)!!.select()
        // The reset shows every note, so the solved problem becomes visible.
        view(R.id.reset_filter_text).performClick()
        installSolver()
        row("x^2=4").findViewById<View>(R.id.go_action).performClick()
        val solve = shadowOf(main.get()).nextStartedActivity
        assertEquals(ComponentName("com.devsense.dralaro", "com.devsense.activities.MainActivity"), solve.component)
        // The problem reaches the solver in the expression_str extra.
        assertEquals("x^2=4", solve.getStringExtra("expression_str"))
    }

    @Test
    fun filterMatchesAnyValueOfACategoryAndEveryCategory() {
        fun note(problem: String, savedFrom: String, topic: String, favorite: Boolean, vararg tags: String) =
            Gson().fromJson("""{"_id":"$problem","problem":"$problem","savedFrom":"$savedFrom","topic":"$topic",
                "isFavorite":$favorite,"tags":${Gson().toJson(tags)}}""", NoteWeb::class.java)
        val repository = app.noteRepository
        repository.insertNotes(arrayOf(
            note("p1", GRAPH, "Algebra", true, "exam"),
            note("p2", "Solutions", "Algebra", false, "homework"),
            note("p3", GRAPH, "Calculus", false, "exam", "homework"),
            note("p4", GRAPH, "Calculus", false)))
        fun matching(edit: NoteSelectionFilter.() -> Unit) =
            repository.getNotes(repository.createSelectionFilter().apply(edit)).map { it.problem }.toSet()

        assertEquals(setOf("p1", "p2", "p3", "p4"), matching {})
        // Tags match any value: p1 and p2 each have one of the two tags and p3 has both, while p4
        // has none.
        assertEquals(setOf("p1", "p2", "p3"), matching { tagFilter["exam"] = true; tagFilter["homework"] = true })
        // Type and tag must both hold: p2 has homework but was saved from Solutions, so only p3
        // remains.
        assertEquals(setOf("p3"), matching { typeFilter[GRAPH] = true; tagFilter["homework"] = true })
        // Both topics are allowed, so the Solutions type decides, leaving only p2.
        assertEquals(setOf("p2"), matching { topicFilter["Algebra"] = true; topicFilter["Calculus"] = true; typeFilter["Solutions"] = true })
        assertEquals(setOf("p1"), matching { filterFavorites = true; topicFilter["Algebra"] = true })
    }

    @Test
    fun subscribedAccountListsEveryNote() {
        // The subscription is set before signing up, so the tab's first sync already lists all
        // twelve notes, beyond the ten shown in the unpaid case.
        server.setSubscribed(email, true)
        openWith(*Array(12) { "y=$it x" to false })
        assertEquals(12, notebook.listView.adapter.count)
    }

    @Test
    fun favouriteTheServerDoesNotTakeRollsBack() {
        openWith("y=x" to false)
        val star = row("y=x").findViewById<CheckBox>(R.id.favorite_icon)
        // Inside offline every request goes to a port where nothing answers.
        standIn.offline {
            star.performClick()
            // The star is checked right away, before the server replies.
            assertTrue(star.isChecked)
            waitFor("the failure message") { ShadowDialog.getLatestDialog() != null }
        }
        assertEquals(app.getString(R.string.favorite_failed), dialogText())
        // After the failure the tab unchecks the star again; the repository and the server also
        // keep false.
        assertFalse(row("y=x").findViewById<CheckBox>(R.id.favorite_icon).isChecked)
        assertEquals(false, app.noteRepository.getNote(notebook.adapter.notes.single().remoteId)!!.isFavorite)
        assertFalse(server.notes(email)["y=x"]!!.favorite)
    }

    @Test
    fun editsTheServerDoesNotTakeReportFailure() {
        openWith("y=x" to false)
        standIn.offline {
            row("y=x").findViewById<View>(R.id.btn_show_notes).performClick()
            val (_, notes) = started(EditNoteNotesActivity::class.java)
            notes.inputText.setText("Check the roots")
            notes.saveNoteNotesButton.performClick()
            waitFor("the notes failure") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.failed_note_notes_update) }
            // A failed save shows a toast and keeps the editor open.
            assertFalse(notes.isFinishing)

            row("y=x").findViewById<View>(R.id.btn_tag_single_note).performClick()
            val (_, tags) = started(EditNoteTagsActivity::class.java)
            tags.tagInput.setText("exam")
            tags.applyButton.performClick()
            // The first apply adds the typed tag and the second tries to save it.
            tags.applyButton.performClick()
            waitFor("the tags failure") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.failed_note_tags_update) }
            assertFalse(tags.isFinishing)

            view(R.id.btn_edit).performClick()
            view(R.id.btn_mark).performClick()
            view(R.id.btn_trash).performClick()
            latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitFor("the delete failure") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.failed_delete_notes) }
        }
        val saved = server.notes(email).getValue("y=x")
        assertEquals(listOf<String>(), saved.tags)
        assertNull(saved.notes)
        // None of the failed edits reached the server, and the list still holds the note.
        assertEquals(listOf("y=x"), notebook.adapter.notes.map { it.problem })
    }

    @Test
    fun solverNotInstalledShowsTheInstallPrompt() {
        openWith("y=x" to false, solved = "x^2=4")
        view(R.id.reset_filter_text).performClick()
        row("x^2=4").findViewById<View>(R.id.go_action).performClick()
        idle()
        assertEquals(app.getString(R.string.message_install_dralaro), dialogText())
        // Without the solver package, the go action shows the install prompt and starts no
        // activity.
        assertNull(shadowOf(main.get()).nextStartedActivity)
    }
}
