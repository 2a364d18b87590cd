/*
 * Tests the graph screen on MainActivity's first tab, with GraphScreen taking the place of both
 * web pages: it calls the JS bridge as a loaded page would and answers the scripts the app
 * evaluates, which RecordingWebView keeps in order. Each test builds a screen, has both pages
 * answer setup, then acts and checks the scripts sent, the dialog shown and the state of the
 * displayed graph. An answer can only follow the action that made the app evaluate that script, so
 * every step idles the main looper or waits before the next one.
 */
package com.dralaro.graphingcalculator.graph

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.activities.MainActivity
import com.dralaro.graphingcalculator.activities.popGoToSolutionActivity
import com.dralaro.graphingcalculator.graph.GraphScreen.Companion.dialogMessage
import com.dralaro.graphingcalculator.graph.GraphScreen.Companion.idle
import standin.waitUntil
import com.dralaro.graphingcalculator.graph.GraphScreen.Companion.press
import com.dralaro.symbolablibrary.models.NoteWeb
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.symbolablibrary.networking.StandInSupport
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandIn

/** The rules the graph screen's jobs rest on, and their error paths. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class GraphRulesTest {
    /**
     * Created anew for each test; the save test runs its save inside this rule's offline block so
     * that the request fails.
     */
    @get:Rule
    val standIn = StandIn()

    @Test
    fun unsavedChangesPromptCancelsDiscardsOrSavesFirst() {
        val screen = GraphScreen()
        screen.pagesReady()
        // Signed in, so the positive button below saves; signed out, a save opens the login screen
        // instead, as the save test shows.
        StandInSupport.login(GraphingCalculatorApp.instance)
        // This one graph object is kept and checked after each choice, so the New action must
        // reset it in place.
        val graph = screen.home.currentlyDisplayedGraph!!
        // With plot false the expression page answers getPlotInfo with null, so the graph has
        // unsaved changes but no plot is awaited.
        screen.editGraph("y=3x", plot = false)

        screen.menu(R.id.graphing_menu_new)
        assertEquals(screen.main.getString(R.string.graphing_unsaved_changes), dialogMessage())
        // The neutral button dismisses the prompt: the graph keeps its changes and no clearGraph
        // is sent.
        press(AlertDialog.BUTTON_NEUTRAL)
        assertTrue(graph.isDirty)
        assertEquals(0, screen.ran(screen.graphPage, "clearGraph"))

        screen.menu(R.id.graphing_menu_new)
        press(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(graph.isBlankGraph && !graph.isDirty)
        assertEquals(1, screen.ran(screen.graphPage, "clearGraph"))
        // ran counts every matching script since the screen was built, so this is two
        // loadBlankGraph calls in all, not two from this press.
        assertEquals(2, screen.ran(screen.inputPage, "loadBlankGraph"))

        screen.editGraph("y=4x", plot = false)
        screen.menu(R.id.graphing_menu_new)
        press(AlertDialog.BUTTON_POSITIVE)
        // Saving starts at once (the pages are asked for the graph, no second question), and the new
        // graph follows the save.
        screen.sendGraphParts("y=4x")
        // The second clearGraph shows that the new graph was started, which happens only after the
        // save has collected its parts.
        waitUntil("the save, then the new graph") { screen.ran(screen.graphPage, "clearGraph") == 2 }
        assertTrue(graph.isBlankGraph)
    }

    @Test
    fun theIntentNamesTheGraphByFunctionsByRemoteIdOrByADataUri() {
        val screen = GraphScreen()
        // The note with remote id shared1 is stored before the pages load, so the GRAPH_REMOTE_ID
        // intent below finds it without a login.
        screen.app.noteRepository.insertNotes(arrayOf(Gson().fromJson("""{"_id":"shared1","display":"Shared","savedFrom":"Graphing Calculator",
            "graph":{"id":"shared1","title":"Shared","formulas":["y=x+2"]}}""", NoteWeb::class.java)))
        screen.pagesReady()
        val graphPage = screen.graphPage
        // Replays a graph page load under a new intent; each call adds a setup script, and answer
        // takes the oldest unanswered one.
        fun setUpWith(intent: Intent) {
            screen.main.intent = intent
            screen.bridge(graphPage).readyForGraph()
            idle()
            screen.answer(graphPage, "setup", "true")
        }

        // LaTeX from another app reaches the page as a quoted, escaped string.
        setUpWith(Intent().putExtra("FUNCTIONS", "y=\\sqrt{x}"))
        screen.answerAll(graphPage, "clearGraph", "true")
        // The extra holds one backslash; the script carries it doubled, as the Kotlin literal
        // shows with four.
        assertEquals("loadGraphFromFunctions(\"y=\\\\sqrt{x}\");", screen.scripts(graphPage).last())
        assertFalse(screen.main.intent.hasExtra("FUNCTIONS"))

        setUpWith(Intent().putExtra("GRAPH_REMOTE_ID", "shared1").putExtra("UDID", "device-2"))
        waitUntil("the shared graph") { screen.ran(graphPage, "updateGraph") == 1 }
        assertEquals("shared1", screen.home.currentlyDisplayedGraph!!.graphId)
        assertTrue(screen.scripts(graphPage).last().contains("\"input\":\"y=x+2\""))

        // A link opens the main screen, as the manifest routes it.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("dralaro-graph://graph?functions=y%3D2x%3By%3Dx"))
        assertEquals(MainActivity::class.java.name, screen.app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        setUpWith(link)
        screen.answerAll(graphPage, "clearGraph", "true")
        // The URI's %3D and %3B decode to '=' and ';', so the query gives y=2x;y=x.
        assertEquals("loadGraphFromFunctions(\"y=2x;y=x\");", screen.scripts(graphPage).last())
    }

    @Test
    fun aGraphIdTheNotebookDoesNotHoldKeepsTheGraphDrawnAndSaysToLogIn() {
        // A first screen draws y=x^2; the second screen starts with that graph, which must still
        // be drawn after the failed lookup.
        GraphScreen().apply { pagesReady(); editGraph("y=x^2") }
        // Signed out, another app opens the main screen with one of its graphs' ids.
        val screen = GraphScreen(Intent().putExtra("GRAPH_REMOTE_ID", "shared1").putExtra("UDID", "device-2"))
        screen.pagesReady()
        assertEquals(screen.main.getString(R.string.notebook_log_in_prompt), dialogMessage())
        assertTrue(screen.home.currentlyDisplayedGraph!!.plottingInfo.contains("y=x^2"))
        // The last graph script is still the plot, so nothing cleared the graph after the prompt.
        assertTrue(screen.scripts(screen.graphPage).last().startsWith("updateGraph("))
        assertEquals(listOf("y=x^2"), screen.inputFunctions())
    }

    @Test
    fun functionsNamedAtStartAreListedOnceTheExpressionPageIsReady() {
        val screen = GraphScreen(Intent(Intent.ACTION_VIEW, Uri.parse("dralaro-graph://graph?functions=y%3D2x%3By%3Dx")))
        screen.pagesReady()
        // The semicolon-joined functions are split into one entry each.
        assertEquals(listOf("y=2x", "y=x"), screen.inputFunctions())
    }

    @Test
    fun saveNeedsSomethingDrawnThenAnAccountAndReportsAFailedSave() {
        val screen = GraphScreen()
        screen.pagesReady()
        screen.menu(R.id.graphing_menu_save)
        assertEquals(screen.main.getString(R.string.no_graph_message), dialogMessage())
        press(AlertDialog.BUTTON_POSITIVE)

        screen.editGraph("y=x/2")
        screen.menu(R.id.graphing_menu_save)
        assertEquals(LoginActivity2021::class.java.name, shadowOf(screen.main).nextStartedActivity.component!!.className)

        StandInSupport.login(GraphingCalculatorApp.instance)
        standIn.offline {
            screen.menu(R.id.graphing_menu_save)
            // The save first asks the pages for the function list and settings; the request only
            // starts once both are answered.
            screen.sendGraphParts("y=x/2")
            // dialog() is null meanwhile because the earlier message was dismissed with its
            // positive button.
            waitUntil("the failure message") { GraphScreen.dialog() != null }
            val title = GraphScreen.dialog()!!.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text
            assertEquals(screen.main.getString(R.string.save_failed_title), title)
            // A failed save leaves the graph not marked as saved.
            assertFalse(screen.home.currentlyDisplayedGraph!!.isSavedGraph)
        }
    }

    @Test
    fun solutionWithoutTheSolverInstalledOffersToInstallIt() {
        val screen = GraphScreen()
        val query = Intent(screen.main, popGoToSolutionActivity::class.java).putExtra("FINAL_QUERY", "x^2=4")
        // Robolectric records this launch as a start for result instead of running the activity.
        screen.home.solutionLauncher.launch(query)
        val started = shadowOf(screen.main).nextStartedActivityForResult.intent
        val popup = Robolectric.buildActivity(popGoToSolutionActivity::class.java, started).setup().get()
        popup.findViewById<View>(R.id.goToSolution).performClick()
        // Robolectric does not route results between activities, so the popup's result is handed
        // back to MainActivity here.
        shadowOf(screen.main).receiveResult(started, shadowOf(popup).resultCode, shadowOf(popup).resultIntent)
        idle()
        assertEquals(screen.main.getString(R.string.message_install_dralaro), dialogMessage())
    }
}
