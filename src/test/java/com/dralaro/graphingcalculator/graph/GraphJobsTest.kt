/*
 * Drives MainActivity's graph screen through GraphScreen and checks the scripts sent to the graph,
 * input and table pages, along with the app's graph state. Each test builds a GraphScreen, calls
 * pagesReady before any step that needs a live graph, then acts through edits, touches, button
 * clicks, menu items or WebViewClient callbacks. It waits with waitUntil for work that finishes on
 * other threads. The tests supply the pages' replies themselves through answer, answerAll,
 * answerEdit, sendGraphParts and the page bridge. Server calls go to the StandIn rule's server,
 * whose base URL sits in the StandIn.PROPERTY system property.
 */
package com.dralaro.graphingcalculator.graph

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.activities.popGoToSolutionActivity
import com.dralaro.graphingcalculator.fragments.NotebookHostFragment
import com.dralaro.graphingcalculator.graph.GraphScreen.Companion.dialogMessage
import com.dralaro.graphingcalculator.graph.GraphScreen.Companion.idle
import standin.waitUntil
import com.dralaro.graphingcalculator.graph.GraphScreen.Companion.press
import com.dralaro.graphingcalculator.model.CurrentlyDisplayedGraph
import com.dralaro.symbolablibrary.models.NoteWeb
import com.dralaro.symbolablibrary.models.database.NotesCallback
import com.dralaro.symbolablibrary.ui.fragments.AdvancedNotebookFragment
import com.google.gson.Gson
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.networking.StandInSupport
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import standin.StandIn
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** HomeFragment's jobs, each from MainActivity hosting the graph screen on tab 0. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class GraphJobsTest {
    /**
     * PNG is used only by the share test, which wraps it in a data:image/png;base64 URL and hands
     * it to the bridge's shareData.
     */
    companion object {
        /** A 1x1 PNG, as the page's buildShare sends its canvas. */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="
    }

    /**
     * JUnit needs rules as public fields or getters, so the annotation targets the Kotlin
     * property's getter. The server's base URL is what the race test restores into
     * StandIn.PROPERTY, and offline wraps the network-error test.
     */
    @get:Rule
    val standIn = StandIn()

    @Test
    fun graphLoadsBlankWhenTheIntentNamesNoGraph() {
        val screen = GraphScreen()
        assertEquals("file:///android_asset/graph_android_en.html", shadowOf(screen.graphPage).lastLoadedUrl)
        assertEquals("file:///android_asset/input_android_en.html", shadowOf(screen.inputPage).lastLoadedUrl)
        // Before pagesReady, only the two asset URLs are loaded. Setup and the blank-graph call
        // come after it, in that order, and are the only graph-page scripts.
        screen.pagesReady()
        assertTrue(screen.home.isGraphLive && screen.home.isWebViewReady)
        assertEquals(listOf("setup('', 0);", "loadBlankGraph();"), screen.scripts(screen.graphPage))
    }

    @Test
    fun redrawSendsThePlotInfoToTheServerAndItsAnswerToTheGraph() {
        val screen = GraphScreen()
        screen.pagesReady()
        screen.editGraph("y=x^2-4")
        // The update is searched for by prefix because other scripts may follow it. The assertion
        // message is the script itself, so a failure prints what was sent.
        val update = screen.scripts(screen.graphPage).last { it.startsWith("updateGraph(") }
        assertTrue(update, update.contains("\"input\":\"y=x^2-4\"") && update.contains("\"roots\":[-2.0,2.0]"))
        // The redrawn graph has not been saved, so it counts as dirty.
        assertTrue(screen.home.currentlyDisplayedGraph!!.isDirty)
    }

    @Test
    fun anOlderPlotAnsweredAfterANewerOneIsNeitherDrawnNorKept() {
        val screen = GraphScreen()
        screen.pagesReady()
        // The latch holds the slow server's reply for up to 15 seconds, until the test releases it
        // after the newer plot is drawn.
        val release = CountDownLatch(1)
        val slow = MockWebServer()
        slow.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                release.await(15, TimeUnit.SECONDS)
                return MockResponse().setBody("{\"input\":\"y=x^2\"}")
            }
        }
        // The first request goes to a server that answers only once the second is drawn.
        System.setProperty(StandIn.PROPERTY, slow.url("/").toString().trimEnd('/'))
        // await = false keeps the test from blocking on the held reply.
        screen.editGraph("y=x^2", await = false)
        waitUntil("the first request") { slow.requestCount == 1 }
        System.setProperty(StandIn.PROPERTY, standIn.server.baseUrl())
        screen.editGraph("y=x^2-4")
        // Releasing the latch lets the older reply arrive only after the newer plot has been
        // drawn.
        release.countDown()
        // The cast reaches NetworkClient's importantExecutor. When its pool has no active task,
        // handling of the late reply has finished and the assertions below see its effect.
        val pool = (GraphingCalculatorApp.instance.networkClient as NetworkClient).importantExecutor.executor
        waitUntil("the first answer") { pool.activeCount == 0 }
        // Both the last drawn update and the kept plotting info must still be the newer y=x^2-4.
        assertTrue(screen.scripts(screen.graphPage).last { it.startsWith("updateGraph(") }.contains("y=x^2-4"))
        assertTrue(screen.home.currentlyDisplayedGraph!!.plottingInfo.contains("y=x^2-4"))
        slow.shutdown()
    }

    /**
     * Builds one finger pointer per point, with ids 0, 1 and so on. Every event of a gesture
     * shares the same down time, while each gets the current time as its event time. After
     * dispatching and recycling the event, the helper waits pauseMs on SystemClock and idles the
     * main looper. A pauseMs of 0 sends the next event in the same burst.
     */
    private fun touch(screen: GraphScreen, action: Int, down: Long, vararg points: Pair<Float, Float>, pauseMs: Long = 20) {
        val properties = Array(points.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(points.size) { MotionEvent.PointerCoords().apply { x = points[it].first; y = points[it].second; pressure = 1f; size = 1f } }
        val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, points.size, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        screen.graphPage.dispatchTouchEvent(event)
        event.recycle()
        SystemClock.sleep(pauseMs)
        idle()
    }

    @Test
    fun aQuickFlickReachesThePageWholeBeforeItsEnd() {
        val screen = GraphScreen()
        screen.pagesReady()
        val page = screen.graphPage
        val down = SystemClock.uptimeMillis()
        touch(screen, MotionEvent.ACTION_DOWN, down, 100f to 100f)
        touch(screen, MotionEvent.ACTION_MOVE, down, 160f to 100f)
        waitUntil("the pan") { screen.ran(page, "pan") == 1 }
        // The finger lifts right after its last move, within one burst.
        touch(screen, MotionEvent.ACTION_MOVE, down, 220f to 100f, pauseMs = 0)
        touch(screen, MotionEvent.ACTION_UP, down, 220f to 100f)
        waitUntil("the end of the flick") { screen.ran(page, "donePanning") == 1 }
        val pans = screen.scripts(page).filter { it.startsWith("pan(") }
        // The pans' first arguments must sum to the whole 120-pixel drag in page units. At density
        // 2, for example, they sum to 60.
        assertEquals(120f / screen.home.density, pans.sumOf { it.substringAfter("(").substringBefore(",").toDouble() }.toFloat(), 0.01f)
        // donePanning must be the last script, so no pan arrives after the end.
        assertTrue(screen.scripts(page).last().startsWith("donePanning("))
    }

    @Test
    fun pinchPanAndTapReachTheGraphPage() {
        val screen = GraphScreen()
        screen.pagesReady()
        val page = screen.graphPage
        val density = screen.home.density

        var down = SystemClock.uptimeMillis()
        touch(screen, MotionEvent.ACTION_DOWN, down, 100f to 120f)
        touch(screen, MotionEvent.ACTION_UP, down, 100f to 120f)
        waitUntil("the tap") { screen.ran(page, "touch") == 1 }
        // A down and an up at (100, 120) with no move count as a tap. At density 2, the page
        // receives touch(50.0, 60.0).
        assertTrue(screen.scripts(page).contains("touch(${100f / density}, ${120f / density});"))

        down = SystemClock.uptimeMillis()
        touch(screen, MotionEvent.ACTION_DOWN, down, 100f to 100f)
        touch(screen, MotionEvent.ACTION_MOVE, down, 160f to 100f)
        waitUntil("the pan") { screen.ran(page, "pan") == 1 }
        // Only the x coordinate moved, by 60 pixels, so the pan carries 60/density and 0.0.
        assertTrue(screen.scripts(page).contains("pan(${60f / density}, 0.0);"))
        touch(screen, MotionEvent.ACTION_UP, down, 160f to 100f)
        waitUntil("the end of the pan") { screen.ran(page, "donePanning") == 1 }

        down = SystemClock.uptimeMillis()
        touch(screen, MotionEvent.ACTION_DOWN, down, 50f to 100f)
        // The second finger, at pointer index 1, goes down. Its index is shifted into the action's
        // pointer-index bits, and both points are listed.
        touch(screen, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, 50f to 100f, 350f to 100f)
        touch(screen, MotionEvent.ACTION_MOVE, down, 20f to 100f, 380f to 100f)
        touch(screen, MotionEvent.ACTION_MOVE, down, 0f to 100f, 400f to 100f)
        // The span grows from 360 to 400 pixels around x=200 (the first move only starts the pinch).
        val zoom = "zoom(${400f / 360f - 1}, ${200f / density}, ${100f / density});"
        waitUntil("the zoom") { screen.scripts(page).contains(zoom) }
        touch(screen, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, 0f to 100f, 400f to 100f)
        touch(screen, MotionEvent.ACTION_UP, down, 0f to 100f)
        // The count reaches 2 because the earlier pan already ended once.
        waitUntil("the end of the pinch") { screen.ran(page, "donePanning") == 2 }
    }

    @Test
    fun topButtonsToggleFullScreenGoHomeAndShareAnImage() {
        val screen = GraphScreen()
        screen.pagesReady()
        screen.click(R.id.home_full_screen_button)
        assertEquals(View.GONE, screen.main.tabLayout.visibility)
        screen.click(R.id.home_full_screen_button)
        assertEquals(View.VISIBLE, screen.main.tabLayout.visibility)

        screen.click(R.id.home_reset_button)
        assertEquals("homePressed();", screen.scripts(screen.graphPage).last())

        screen.click(R.id.home_share_button)
        assertEquals("buildShare();", screen.scripts(screen.graphPage).last())
        // The test plays the page's reply to buildShare by calling the bridge with a data URL.
        screen.bridge(screen.graphPage).shareData("data:image/png;base64,$PNG")
        waitUntil("the chooser") { shadowOf(screen.main).peekNextStartedActivity() != null }
        val chooser = shadowOf(screen.main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual send intent. The class-taking getParcelableExtra overload
        // is the typed form from Android 13 onward.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val image = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("image/png", send.type)
        assertEquals("com.dralaro.graphingcalculator.fileprovider", image.authority)
        // The shared file lies in the first external cache directory, under the URI's last path
        // segment, and must be non-empty.
        assertTrue(File(screen.main.externalCacheDirs[0], image.lastPathSegment!!).length() > 0)
    }

    /** Draws y=x^2, signs in and saves it from the floating toolbar; returns the saved graph's id. */
    private fun saveAGraph(screen: GraphScreen): String {
        StandInSupport.login(GraphingCalculatorApp.instance)
        screen.editGraph("y=x^2")
        screen.menu(R.id.graphing_menu_save)
        // After the save menu item, the test sends the graph parts the save waits for.
        screen.sendGraphParts("y=x^2")
        // The save marks the graph saved on its own thread before it stores it: wait for the stored copy.
        waitUntil("the save") { CurrentlyDisplayedGraph(screen.app).apply { loadFromPersistence() }.isSavedGraph }
        // The id is read from the home screen's graph only after the stored copy confirms the
        // save.
        return screen.home.currentlyDisplayedGraph!!.graphId
    }

    @Test
    fun renamingASavedGraphSavesItUnderTheNewTitle() {
        val screen = GraphScreen()
        screen.pagesReady()
        val id = saveAGraph(screen)
        screen.click(R.id.home_title)
        assertEquals(screen.main.getString(R.string.rename_graph), GraphScreen.dialog()!!.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        // The dialog's text field is the first child of the custom-view frame.
        GraphScreen.dialog()!!.findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.let { (it.getChildAt(0) as EditText).setText("Parabola") }
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Parabola", screen.home.titleView!!.text)
        screen.sendGraphParts("y=x^2")
        waitUntil("the second save") { !screen.home.currentlyDisplayedGraph!!.isDirty }
        assertEquals(id, screen.home.currentlyDisplayedGraph!!.graphId)
        // fetchNotes may call back on another thread, so the result goes through a blocking queue.
        // poll returns null after 10 seconds, and the !! then fails the test.
        val saved = LinkedBlockingQueue<Array<NoteWeb>>()
        screen.app.networkClient.fetchNotes(object : NotesCallback {
            override fun onSuccess(entries: Array<NoteWeb>) { saved.add(entries) }
            override fun onFailure() {}
        })
        // Exactly one note, titled Parabola, shows the rename replaced the saved graph instead of
        // adding one.
        assertEquals(listOf("Parabola"), saved.poll(10, TimeUnit.SECONDS)!!.map { it.display })
    }

    @Test
    fun floatingToolbarMenuStartsANewGraphShowsTheTableAndSettingsAndSaves() {
        val screen = GraphScreen()
        screen.pagesReady()
        saveAGraph(screen)
        // Saving sets the rate-prompt preference. Waiting for it keeps that prompt from landing
        // between the menu steps below.
        waitUntil("the rate prompt") { screen.app.persistence.getBooleanPreference("ratePromptedThisVersion", false) }

        screen.menu(R.id.graphing_menu_table)
        screen.answer(screen.tablePage, "isMultipleFunctions", "false")
        // The Kotlin literal gives the JSON array ["y=\\frac{x}{2}",0], which holds the selected
        // LaTeX y=\frac{x}{2} and index 0. The toggleTable script carries that LaTeX re-escaped.
        screen.answer(screen.inputPage, "getCurrentlySelectedLatexAndIndex", "[\"y=\\\\frac{x}{2}\",0]")
        assertEquals("toggleTable(\"y=\\\\frac{x}{2}\", 0);", screen.scripts(screen.graphPage).last())
        // The graph page's reply to toggleTable opens the table panel and hides the tab bar.
        screen.answer(screen.graphPage, "toggleTable", "0")
        assertEquals(View.VISIBLE, screen.home.panelContainer!!.visibility)
        assertEquals(View.GONE, screen.main.tabLayout.visibility)

        screen.menu(R.id.graphing_menu_settings)
        assertEquals("toggleSettings();", screen.scripts(screen.graphPage).last())

        screen.menu(R.id.graphing_menu_new)
        // A new graph scrolls the input page up once, leaves a blank graph and ends with
        // clearGraph.
        waitUntil("the new graph") { screen.ran(screen.inputPage, "scrollUp") == 1 }
        assertTrue(screen.home.currentlyDisplayedGraph!!.isBlankGraph)
        assertEquals("clearGraph();", screen.scripts(screen.graphPage).last())
    }

    /**
     * Builds a minimal main-frame GET request with a user gesture and no headers. Its URL feeds
     * shouldOverrideUrlLoading and the error callbacks.
     */
    private fun linkTo(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun stepByStepLinkOpensTheSolutionInTheInstalledSolver() {
        // Registers an exported solver activity with a launcher filter and a SOLVE/SOLUTION filter
        // in Robolectric's package manager, so the app finds a solver installed.
        val solver = ComponentName("com.devsense.dralaro", "com.devsense.activities.MainActivity")
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.addOrUpdateActivity(pm.addActivityIfNotPresent(solver).apply { exported = true })
        pm.addIntentFilterForActivity(solver, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        pm.addIntentFilterForActivity(solver, IntentFilter("com.devsense.dralaro.SOLVE").apply { addCategory("com.devsense.dralaro.SOLUTION") })

        val screen = GraphScreen()
        screen.pagesReady()
        val client = shadowOf(screen.graphPage).webViewClient
        // The link's path is the percent-encoded expression y=x^2-4. The true result means the app
        // handles the link instead of the WebView.
        assertTrue(client.shouldOverrideUrlLoading(screen.graphPage, linkTo("file:///android_asset/step-by-step/y%3Dx%5E2-4")))
        waitUntil("the solution popup") { shadowOf(screen.main).peekNextStartedActivityForResult() != null }
        val popupIntent = shadowOf(screen.main).nextStartedActivityForResult.intent
        assertEquals(popGoToSolutionActivity::class.java.name, popupIntent.component!!.className)
        // The popup is started for a result and carries the expression's solutions, x=-2 and x=2.
        assertEquals("x=-2,\\:x=2", popupIntent.getStringExtra("FINAL_QUERY_SOL"))

        // The popup is built from the very intent main started. Its result is passed back to main
        // by hand, because Robolectric does not route it between activities.
        val popup = Robolectric.buildActivity(popGoToSolutionActivity::class.java, popupIntent).setup().get()
        popup.findViewById<View>(R.id.goToSolution).performClick()
        shadowOf(screen.main).receiveResult(popupIntent, shadowOf(popup).resultCode, shadowOf(popup).resultIntent)
        idle()
        val opened = shadowOf(screen.main).nextStartedActivity
        assertEquals(solver, opened.component)
        // The solver is opened with the original expression, not its solutions.
        assertEquals("y=x^2-4", opened.getStringExtra("expression_str"))
        // The answer ended that request, so the next link asks again.
        assertTrue(client.shouldOverrideUrlLoading(screen.graphPage, linkTo("file:///android_asset/step-by-step/x%2B1%3D0")))
        waitUntil("the next popup") { shadowOf(screen.main).peekNextStartedActivityForResult() != null }
    }

    @Test
    fun pickingAnExampleAsksAboutUnsavedChangesThenLoadsIt() {
        val screen = GraphScreen()
        screen.pagesReady()
        screen.editGraph("y=5", plot = false)
        fun pickTheFirstExample() {
            screen.main.viewPager.currentItem = 2
            idle()
            // Tab 2 holds the examples list, and its first row is Parabola.
            val row = screen.main.findViewById<RecyclerView>(R.id.example_list).findViewHolderForAdapterPosition(0)!!.itemView
            assertEquals("Parabola", row.findViewById<TextView>(R.id.exampleContentContainer_textView).text)
            row.performClick()
            idle()
            // Picking an example returns the pager to the graph tab before the question appears.
            assertEquals(0, screen.main.viewPager.currentItem)
            assertEquals(screen.main.getString(R.string.lostChanges), dialogMessage())
        }
        pickTheFirstExample()
        // The neutral button leaves the edited graph in place, so it stays dirty.
        press(AlertDialog.BUTTON_NEUTRAL)
        assertTrue(screen.home.currentlyDisplayedGraph!!.isDirty)
        // Still unsaved, so the next pick asks again.
        pickTheFirstExample()
        press(AlertDialog.BUTTON_NEGATIVE)
        // The negative button loads the example once the graph page answers clearGraph. Loading
        // ends with loadGraphFromFunctions, and the graph is no longer dirty.
        screen.answerAll(screen.graphPage, "clearGraph", "true")
        assertEquals("loadGraphFromFunctions(\"y=x^2-4\");", screen.scripts(screen.graphPage).last())
        assertFalse(screen.home.currentlyDisplayedGraph!!.isDirty)
    }

    @Test
    fun aLoadedExampleIsNoUnsavedChangeSoAnotherLoadsWithNoQuestion() {
        val screen = GraphScreen()
        screen.pagesReady()
        fun pick(position: Int) {
            screen.main.viewPager.currentItem = 2
            idle()
            screen.main.findViewById<RecyclerView>(R.id.example_list).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            idle()
            // Each pick needs the graph page's clearGraph reply and the input page's edit reply
            // before the example counts as loaded.
            screen.answerAll(screen.graphPage, "clearGraph", "true")
            screen.answerEdit()
        }
        pick(2)
        pick(0)
        assertNull(GraphScreen.dialog())
        assertEquals(listOf("y=x^2-4"), screen.inputFunctions())
    }

    @Test
    fun anExampleIsTheGraphThatTheNextKeyEdits() {
        val screen = GraphScreen()
        screen.pagesReady()
        screen.main.viewPager.currentItem = 2
        idle()
        screen.main.findViewById<RecyclerView>(R.id.example_list).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle()
        screen.answerAll(screen.graphPage, "clearGraph", "true")
        screen.answerEdit()
        // Example 2 has two functions, and its plotting info includes the second one.
        assertEquals(listOf("y=sin(x)", "y=cos(x)"), screen.inputFunctions())
        assertTrue(screen.home.currentlyDisplayedGraph!!.plottingInfo.contains("y=cos(x)"))
        // The inserted key lands on y=cos(x), the second function, while y=sin(x) stays unchanged
        // in the next update.
        screen.home.insertInput("2", 0, false)
        idle()
        screen.answerEdit()
        val update = screen.scripts(screen.graphPage).last { it.startsWith("updateGraph(") }
        assertTrue(update, update.contains("\"input\":\"y=sin(x)\"") && update.contains("\"input\":\"y=cos(x)2\""))
    }

    /** The notebook tab's fragment, as MainActivity hosts it. */
    private fun notebook(screen: GraphScreen) = screen.main.supportFragmentManager.fragments.filterIsInstance<NotebookHostFragment>().single()
        .childFragmentManager.fragments.filterIsInstance<AdvancedNotebookFragment>().single()

    @Test
    fun aNotebookGraphIsTheGraphThatKeysEditAndSaveKeeps() {
        val screen = GraphScreen()
        screen.pagesReady()
        val id = saveAGraph(screen)
        screen.menu(R.id.graphing_menu_new)
        screen.app.noteRepository.insertNotes(StandInSupport.fetchNotes(screen.app)!!)
        notebook(screen).onOpenGraph(screen.app.noteRepository.getNote(id))
        waitUntil("the notebook graph") { screen.ran(screen.inputPage, "loadGraphFromFunctions") == 1 }
        assertEquals(listOf("y=x^2"), screen.inputFunctions())
        screen.home.insertInput("2", 0, false)
        idle()
        screen.answerEdit()
        screen.menu(R.id.graphing_menu_save)
        screen.sendGraphParts(screen.inputFunctions().single())
        waitUntil("the save") { !screen.home.currentlyDisplayedGraph!!.isDirty }
        // single() also checks that the save updated the note instead of adding a second one.
        val saved = StandInSupport.fetchNotes(screen.app)!!.single()
        assertEquals(id, saved.id)
        // Inserting 2 into y=x^2 gave y=x^22, which is the stored formula.
        assertEquals("[\"y=x^22\"]", saved.graph!!.get("formulas").toString())
    }

    @Test
    fun theGraphRestoredAtTheNextStartIsDrawnAndListed() {
        GraphScreen().apply { pagesReady(); editGraph("y=x^2") }
        val next = GraphScreen()
        next.pagesReady()
        assertTrue(next.scripts(next.graphPage).last().startsWith("updateGraph("))
        assertEquals(listOf("y=x^2"), next.inputFunctions())
    }

    @Test
    fun aSavedGraphRestoredAtTheNextStartShowsItsTitle() {
        // The saved graph is renamed and persisted directly. The next screen shows that title even
        // before its pages are ready.
        GraphScreen().apply { pagesReady(); saveAGraph(this); home.currentlyDisplayedGraph!!.apply { renameGraph("Canal lock level"); persist() } }
        assertEquals("Canal lock level", GraphScreen().home.titleView!!.text)
    }

    @Test
    fun stepByStepLinkOfflineShowsTheNetworkError() {
        val screen = GraphScreen()
        screen.pagesReady()
        val client = shadowOf(screen.graphPage).webViewClient
        // Only the link's handling runs offline. The network error then appears as a dialog with
        // the connection message.
        standIn.offline { client.shouldOverrideUrlLoading(screen.graphPage, linkTo("file:///android_asset/step-by-step/y%3Dx")) }
        waitUntil("the network error") { GraphScreen.dialog() != null }
        assertEquals(screen.main.getString(R.string.please_check_your_internet_connection_and_try_again), dialogMessage())
    }

    @Test
    fun stepByStepLinkTheEngineCantReadLeavesTheScreenTouchable() {
        val screen = GraphScreen()
        screen.pagesReady()
        // The solver opens with no solution (here its install prompt), and the spinner ends.
        shadowOf(screen.graphPage).webViewClient.shouldOverrideUrlLoading(screen.graphPage, linkTo("file:///android_asset/step-by-step/y%3D2x%2B"))
        waitUntil("the install prompt") { GraphScreen.dialog() != null }
        idle()
        // The progress overlay must be gone, so the screen takes touches again.
        assertEquals(View.GONE, screen.home.progressOverlay!!.visibility)
    }

    @Test
    fun pickingANotebookGraphLoadsItAsTheSavedGraph() {
        // The note is given as server JSON, with _id and a graph holding two formulas. It is
        // inserted before the pages are ready.
        val note = Gson().fromJson("""{"_id":"note1","display":"Two lines","savedFrom":"Graphing Calculator","topic":"Graphing",
            "graph":{"id":"note1","title":"Two lines","formulas":["y=2x+1","y=-x+4"]}}""", NoteWeb::class.java)
        val screen = GraphScreen()
        screen.app.noteRepository.insertNotes(arrayOf(note))
        screen.pagesReady()
        notebook(screen).onOpenGraph(screen.app.noteRepository.getNote("note1"))
        // The graph must both be marked saved and have been drawn once before the title and id are
        // checked.
        waitUntil("the notebook graph") { screen.home.currentlyDisplayedGraph!!.isSavedGraph && screen.ran(screen.graphPage, "updateGraph") == 1 }
        idle()
        assertEquals("Two lines", screen.home.titleView!!.text)
        assertEquals("note1", screen.home.currentlyDisplayedGraph!!.graphId)
        // The second formula appears in the drawn update, so both lines were loaded.
        assertTrue(screen.scripts(screen.graphPage).last { it.startsWith("updateGraph(") }.contains("\"input\":\"y=-x+4\""))
    }

    @Test
    fun webErrorsAndConsoleMessagesGoToTheCrashLog() {
        val screen = GraphScreen()
        // The log is cleared after the screen is built, so only the callbacks below count.
        ShadowLog.clear()
        val client = shadowOf(screen.graphPage).webViewClient
        val request = linkTo("file:///android_asset/graph_android_en.html")
        client.onReceivedError(screen.graphPage, request, object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_FILE_NOT_FOUND
            override fun getDescription() = "net::ERR_FILE_NOT_FOUND"
        })
        client.onReceivedHttpError(screen.graphPage, request, WebResourceResponse("text/html", "utf-8", 404, "Not Found", emptyMap(), null))
        shadowOf(screen.inputPage).webChromeClient!!.onConsoleMessage(ConsoleMessage("f is not defined", "home_pages.js", 12, ConsoleMessage.MessageLevel.ERROR))
        // A logged entry's text may sit in its message or its throwable, so both are joined before
        // searching.
        val logged = ShadowLog.getLogsForTag("Crashlytics").map { it.msg + " " + it.throwable?.message }
        // The expected code -14 is the value of ERROR_FILE_NOT_FOUND, passed through from the
        // error.
        assertTrue(logged.toString(), logged.any { it.contains("Failed to load graph page with error -14, net::ERR_FILE_NOT_FOUND") })
        assertTrue(logged.toString(), logged.any { it.contains("HTTP Error: 404, Not Found") })
        // Console messages from the input page are logged with their source file and line.
        assertTrue(logged.toString(), logged.any { it.contains("input console [home_pages.js:12]: f is not defined") })
    }
}
