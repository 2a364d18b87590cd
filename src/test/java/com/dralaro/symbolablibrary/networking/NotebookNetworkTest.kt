/*
 * Tests the notebook end to end against the StandIn server. Graphs are saved through
 * GraphJsonCallback, then the saved note's favourite, tags and text are edited, it is deleted, or
 * the user signs in again. Each note is checked on the server through StandInSupport.fetchNotes,
 * and in the local notebook through the app's note repository once a sync has run. Syncs are
 * started by saving, refreshNotebook or signing in. Most tests begin from savedNote, which signs
 * in, saves one graph through a fresh MainActivity's HomeFragment and waits for the sync.
 */
package com.dralaro.symbolablibrary.networking

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.graph.GraphActions
import app.graph.GraphJsonCallback
import app.network.tasks.UpdateNoteFavoriteTask
import app.notebook.FavoriteToggleCallback
import app.notebook.ProblemsUploadAction
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.activities.MainActivity
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.symbolablibrary.models.NoteWeb
import com.dralaro.symbolablibrary.models.database.Note
import standin.waitUntil
import com.dralaro.symbolablibrary.networking.StandInSupport.login
import com.dralaro.symbolablibrary.ui.activities.EditNoteNotesActivity
import com.dralaro.symbolablibrary.ui.activities.EditNoteTagsActivity
import com.dralaro.symbolablibrary.ui.fragments.AdvancedNotebookFragment
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandIn
import java.util.concurrent.TimeUnit

/** The notebook through the app's save path, network tasks and sync job, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class NotebookNetworkTest {
    @get:Rule
    val standIn = StandIn()
    private val server get() = standIn.server

    private val app get() = RuntimeEnvironment.getApplication() as GraphingCalculatorApp

    /** How a save ended, as the graph screen's GraphActions hears it. */
    private class SaveOutcome : GraphActions {
        /**
         * Volatile, so a result set on whichever thread ends the save is seen by the waitUntil
         * polling for it. Null means the save is still running.
         */
        @Volatile var result: String? = null
        override fun onLoaded() { result = "saved" }
        override fun onFailed() { result = "failed" }
        override fun reload() {}
        override fun reset() {}
    }

    private fun homeFragment(): HomeFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idles the main looper so the activity's fragment transactions have run. single() then
        // fails unless exactly one HomeFragment is present.
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
    }

    /** Saves a new graph the way the graph screen does once the page has sent its JSON. */
    private fun saveGraph(home: HomeFragment, title: String): String {
        // Reset first so each call saves a new graph. The free-limit test relies on ten calls
        // leaving ten notes on the server.
        home.currentlyDisplayedGraph!!.resetGraphInfo(false)
        val outcome = SaveOutcome()
        // The JSON is what the page would send: a title and one expression. The server copy and
        // the synced note are later checked against both.
        GraphJsonCallback(home, outcome).onJsonReady("""{"title":"$title","expressions":["y=x^2"]}""")
        waitUntil("the save") { outcome.result != null }
        return outcome.result!!
    }

    /**
     * The !! fails when the fetch answers null, as it does after a logout.
     */
    private fun serverNotes(): Array<NoteWeb> = StandInSupport.fetchNotes(app)!!

    /**
     * All local notes the repository returns for the filter that its createSelectionFilter builds.
     */
    private fun notebook(): List<Note> = app.noteRepository.let { it.getNotes(it.createSelectionFilter()) }

    /** Waits until the notebook holds one note for which [done] holds, and returns it. */
    private fun syncedNote(done: (Note) -> Boolean = { true }): Note {
        // singleOrNull is null for zero or several notes, so the wait holds only once exactly one
        // note exists and passes done.
        waitUntil("the notebook sync") { notebook().singleOrNull()?.let(done) == true }
        return notebook().single()
    }

    /** A signed-in account with one saved graph, synced into the notebook. */
    private fun savedNote(): Note {
        login(app)
        assertEquals("saved", saveGraph(homeFragment(), "Parabola"))
        return syncedNote()
    }

    @Test
    fun aSavedGraphComesBackInTheNotesListAndLandsInTheNotebook() {
        login(app)
        val home = homeFragment()
        assertEquals("saved", saveGraph(home, "Parabola"))
        val web = serverNotes().single()
        assertEquals("Parabola", web.display)
        assertEquals(web.id, home.currentlyDisplayedGraph!!.graphId)

        val note = syncedNote()
        assertEquals(web.id, note.remoteId)
        assertEquals("Graphing Calculator", note.savedFrom)
        assertTrue(note.graph!!.contains("y=x^2"))
    }

    @Test
    fun savingNeedsAnAccountAndTheServerAndStopsAtTheFreeLimit() {
        val home = homeFragment()
        // When not signed in, the save fails with a dialog asking the user to sign in. Offline, it
        // fails with the same title.
        assertEquals("failed", saveGraph(home, "Parabola"))
        assertEquals(home.getString(R.string.save_failed_title) to "Please sign in to save your graphs.", shownDialog())
        standIn.offline {
            assertEquals("failed", saveGraph(home, "Parabola"))
        }
        assertEquals(home.getString(R.string.save_failed_title), shownDialog().first)

        login(app)
        // Ten saves, titled Graph 0 to Graph 9, succeed. The eleventh hits the limit dialog, and
        // the server still holds ten notes.
        repeat(10) { assertEquals("saved", saveGraph(home, "Graph $it")) }
        assertEquals("failed", saveGraph(home, "One too many"))
        assertEquals(home.getString(R.string.graph_limit_title) to home.getString(R.string.maximum_graphs_exceeded), shownDialog())
        assertEquals(10, serverNotes().size)
    }

    /** The title and message of the dialog the save showed, which is then closed. */
    private fun shownDialog(): Pair<String, String> {
        waitUntil("the dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        val text = { id: Int -> dialog.findViewById<TextView>(id).text.toString() }
        // Dismissed before the lambda reads the texts, so the next shownDialog waits for a new
        // dialog instead of finding this one still showing. The views keep their text after
        // dismissal.
        dialog.dismiss()
        return text(androidx.appcompat.R.id.alertTitle) to text(android.R.id.message)
    }

    @Test
    fun signingInAgainBringsTheNotesBackIntoTheNotebook() {
        val note = savedNote()
        val email = app.persistence.getStringPreference("userEmail")!!
        // Clearing the session empties the local notebook at once. Its network work is allowed to
        // finish before signing in again.
        app.userAccountModel.clearSession()
        assertTrue(notebook().isEmpty())
        StandInSupport.idleUntilNetworkQuiet(app)

        // Signing in again must sync the server's note back with the same remoteId.
        login(app, email, signUp = false)
        assertEquals(note.remoteId, syncedNote().remoteId)
    }

    @Test
    fun aFavouriteComesBackFromTheServer() {
        val note = savedNote()
        // The fragment is never attached; it is only handed to the callback.
        val callback = FavoriteToggleCallback(true, AdvancedNotebookFragment(), note.remoteId!!)
        UpdateNoteFavoriteTask(app.networkClient, note.problem, note.dralaroQuestion, true, callback)
            .executeOnExecutor(app.networkClient.importantExecutor.executor).get(10, TimeUnit.SECONDS)
        assertEquals(true, serverNotes().single().isFavorite)
        // The local copy changes only after refreshNotebook syncs it.
        app.refreshNotebook()
        syncedNote { it.isFavorite == true }
    }

    @Test
    fun tagsComeBackFromTheServer() {
        val note = savedNote()
        val intent = Intent(app, EditNoteTagsActivity::class.java)
            .putExtra("NOTE_PROBLEMS_AND_QUESTIONS", Gson().toJson(setOf(note.problem to note.dralaroQuestion)))
        val screen = Robolectric.buildActivity(EditNoteTagsActivity::class.java, intent).setup().get()
        // Applies the tag to the notes named in the intent. The screen closes once that is done,
        // which the next line waits for.
        screen.applyTagsToProblems(hashSetOf("conics"))
        waitUntil("the tags screen to close") { screen.isFinishing }
        assertEquals(listOf("conics"), serverNotes().single().tags)
        syncedNote { it.tags == setOf("conics") }
    }

    @Test
    fun noteTextComesBackFromTheServer() {
        val note = savedNote()
        val intent = Intent(app, EditNoteNotesActivity::class.java).putExtra("NOTE_PROBLEM", note.problem)
        val screen = Robolectric.buildActivity(EditNoteNotesActivity::class.java, intent).setup().get()
        screen.inputText.setText("vertex at the origin")
        // The save button's id comes from the library's R, not the app's.
        screen.findViewById<android.view.View>(com.dralaro.symbolablibrary.R.id.save_note_notes).performClick()
        waitUntil("the notes screen to close") { screen.isFinishing }
        assertEquals("vertex at the origin", serverNotes().single().notes)
        syncedNote { it.notes == "vertex at the origin" }
    }

    @Test
    fun deletingRemovesTheNoteFromServerAndNotebook() {
        val note = savedNote()
        // The fragment is not attached, so its application is set by hand before the action uses
        // it.
        val fragment = AdvancedNotebookFragment().apply { application = app }
        // listOfNotNull passes an empty question list when the note has no question. The server
        // copy is polled until it is gone.
        ProblemsUploadAction(fragment, listOfNotNull(note.dralaroQuestion), listOf(note.problem!!)).invoke()
        waitUntil("the delete") { serverNotes().isEmpty() }
        app.refreshNotebook()
        waitUntil("the notebook sync") { notebook().isEmpty() }
    }
}
