/*
 * Drives the keypad on MainActivity's graph tab through KeypadScreen and checks either which
 * keyboard panel is shown or the scripts the keypad sends to the expression page, such as
 * addToInput with its LaTeX and caret offset and the edit commands. Keys are worked by taps, long
 * presses with a chosen popup entry, raw touches and swipes, with screen sizes set by qualifiers
 * where a key lies off screen at first. Keys that open a popup activity go through pick, which
 * builds that activity, lets the test choose and hands the result back. Held keys repeat from a
 * background thread, so those tests idle in real time with idleFor.
 */
package com.dralaro.graphingcalculator.keypad

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.AppContextProvider
import com.dralaro.graphingcalculator.graph.GraphScreen.Companion.idle
import com.dralaro.graphingcalculator.graph.RecordingWebView
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.models.KeywordHistory
import com.dralaro.symbolablibrary.ui.keypad2.Command
import com.dralaro.symbolablibrary.ui.keypad2.CommandInput
import com.dralaro.symbolablibrary.ui.keypad2.ItemSource
import com.dralaro.symbolablibrary.ui.keypad2.Keyboard.KeywordCategory
import com.dralaro.symbolablibrary.ui.keypad2.Keyboard.MathKeyboard
import com.dralaro.symbolablibrary.ui.keypad2.Keyboard.MathKeyboardHolder
import com.dralaro.symbolablibrary.ui.keypad2.KeyCharacters
import com.dralaro.symbolablibrary.ui.keypad2.LatexToken
import com.dralaro.symbolablibrary.ui.keypad2.TapAction
import com.dralaro.symbolablibrary.ui.keypad2.components.BooleanOperatorSelectionPopupActivity
import com.dralaro.symbolablibrary.ui.keypad2.components.KeywordContainer
import com.dralaro.symbolablibrary.ui.keypad2.components.MatrixSelectionPopupActivity
import com.dralaro.symbolablibrary.ui.keypad2.components.PrimarySecondaryKeyView
import com.dralaro.symbolablibrary.ui.keypad2.panels.BasicControlsStrip
import com.dralaro.symbolablibrary.ui.keypad2.panels.BasicKeypad
import com.dralaro.symbolablibrary.ui.keypad2.panels.ChemistryKeypad
import com.dralaro.symbolablibrary.ui.keypad2.panels.EnglishKeypad
import com.dralaro.symbolablibrary.ui.keypad2.panels.FunctionsKeypad
import com.dralaro.symbolablibrary.ui.keypad2.panels.KeyboardSelectionPanel
import com.dralaro.symbolablibrary.ui.keypad2.panels.KeywordsSelectionPanel
import com.dralaro.symbolablibrary.ui.keypad2.panels.RecentKeypad
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The graph screen's keypad: each job from MainActivity's tab 0, read back from the expression page. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class KeypadJobsTest {
    /**
     * Koin keeps one global context across tests in a process; stopping it lets the next test's
     * application start its own.
     */
    @After
    fun stopApp() = stopKoin()

    /**
     * The tap action carried by a selection bar key that switches to keyboard, so key() can find
     * that key.
     */
    private fun board(keyboard: MathKeyboard) = ItemSource(MathKeyboardHolder(keyboard))

    @Test
    fun keyTypesItsLatexWithTheCaretMovedBack() {
        val s = KeypadScreen()
        s.tap(s.key(s.panel<BasicKeypad>(), LatexToken("\\frac{}{}", 2)))
        // The caret offset from the token goes through as the second argument, and the raw string
        // shows the backslash doubled for JS.
        assertEquals(listOf("""addToInput("\\frac{}{}", 2);"""), s.typed())
    }

    @Test
    fun backClosesTheOpenKeypadBeforeTheScreen() {
        val s = KeypadScreen()
        s.graph.pagesReady()
        s.graph.main.onBackPressedDispatcher.onBackPressed()
        // The first back press only hides the open keypad; the activity keeps running.
        assertEquals(View.GONE, s.graph.home.keyboardContainer!!.visibility)
        assertFalse(s.graph.main.isFinishing)
        s.graph.main.onBackPressedDispatcher.onBackPressed()
        assertTrue(s.graph.main.isFinishing)
    }

    @Test
    fun selectionBarAndRotatingKeySwitchKeyboards() {
        val s = KeypadScreen()
        assertEquals(listOf(R.id.basic), s.shown())
        val bar = s.panel<KeyboardSelectionPanel>()
        // Each selection bar key shows only its own panel; Recents shows recents_container.
        listOf(MathKeyboard.Functions() to R.id.functions, MathKeyboard.Algebra() to R.id.algebra, MathKeyboard.Recents() to R.id.recents_container,
            MathKeyboard.KeywordsKeyboard(null) to R.id.keywords).forEach { (keyboard, id) ->
            s.tap(s.key(bar, board(keyboard)))
            assertEquals(listOf(id), s.shown())
        }
        // The rotating key turns to ABC from the math keyboards and back to Basic from the others;
        // its popup offers Greek and Chemistry.
        val rotating = s.key(s.panel<BasicControlsStrip>(), TapAction.Rotating())
        s.tap(rotating)
        assertEquals(listOf(R.id.abc_keypad), s.shown())
        // The second argument picks an entry of the rotating key's popup: 1 gives Greek, 2
        // Chemistry.
        s.longPress(rotating, 1)
        assertEquals(listOf(R.id.greek_keypad), s.shown())
        s.longPress(rotating, 2)
        assertEquals(listOf(R.id.chemistry_keypad), s.shown())
        s.tap(rotating)
        assertEquals(listOf(R.id.basic), s.shown())
    }

    @Test
    fun longPressShowsSecondaryKeysAndThePickedOneIsInserted() {
        val s = KeypadScreen()
        val x = s.key(s.panel<BasicKeypad>(), LatexToken("x")) as PrimarySecondaryKeyView
        s.longPress(x, 2)
        // The popup lists x and its secondary keys; entry 2 is z, which is what gets typed.
        assertEquals(listOf("x", "y", "z"), x.popupPanel!!.descriptors.map { (it.tapAction as LatexToken).latex })
        assertFalse(x.popupPanel!!.isShowing)
        assertEquals(listOf("""addToInput("z", 0);"""), s.typed())
    }

    @Test
    fun shortTapOnALetterWithAccentsTypesItWithNoPopup() {
        val s = KeypadScreen()
        // Switches to the ABC keyboard, where u and its accents live.
        s.tap(s.key(s.panel<BasicControlsStrip>(), TapAction.Rotating()))
        val u = s.key(s.panel<EnglishKeypad>(), KeyCharacters("u", "U")) as PrimarySecondaryKeyView
        // Reads one pixel of the key's current background to tell the pressed look from the
        // resting one.
        fun colour() = (u.background.current as BitmapDrawable).bitmap.getPixel(0, 0)
        val atRest = colour()
        // Lifted at the key's right side, where the popup's last accent would lie.
        s.touch(u, MotionEvent.ACTION_DOWN, u.width * 0.85f)
        // 100 ms of looper time is enough for the pressed look to draw, and as the asserts show,
        // not enough to open the popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertNotEquals("a held key shows its own colour", atRest, colour())
        s.touch(u, MotionEvent.ACTION_UP, u.width * 0.85f)
        idle()
        assertFalse(u.popupPanel!!.isShowing)
        assertEquals(listOf("""addToInput("u", 0);"""), s.typed())
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    fun aNobleGasAtTheTablesFarEdgeIsTypedAfterSwipingToIt() {
        val s = KeypadScreen()
        val rotating = s.key(s.panel<BasicControlsStrip>(), TapAction.Rotating())
        s.tap(rotating)
        s.longPress(rotating, 2)
        val table = s.panel<ChemistryKeypad>()
        val radon = s.key(table, LatexToken("Rn"))
        // Radon is not fully in view before the table is scrolled.
        assertFalse(s.wholeOnScreen(radon))
        // A swipe to the left across the table, then one upwards.
        val at = IntArray(2).also { (table.parent as View).getLocationInWindow(it) }
        // Swipes start 50 px right of and 100 px below the top left of the table's scrolling
        // parent.
        val (x, y) = at[0] + 50f to at[1] + 100f
        // Each swipe drags 900 px to the left, twice over, to reach the table's right edge.
        repeat(2) { s.swipe(x + 900f, y, x, y) }
        s.swipe(x, y + 300f, x, y)
        // The swipes moved the table, not the ViewPager, which is still on the graph tab.
        assertEquals(0, s.graph.main.viewPager.currentItem)
        assertTrue(s.wholeOnScreen(radon))
        s.tapOnScreen(radon)
        assertEquals(listOf("""addToInput("Rn", 0);"""), s.typed())
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun onAShortScreenTheLastCategoryAndAnActinideAreTappedAndAFlickStaysOnTheTable() {
        val s = KeypadScreen()
        s.tap(s.key(s.panel<KeyboardSelectionPanel>(), board(MathKeyboard.KeywordsKeyboard(null))))
        // tapOnScreen is used because this category key may be only partly visible.
        s.tapOnScreen(s.key(s.panel<KeywordsSelectionPanel>(), board(MathKeyboard.KeywordsKeyboard(KeywordCategory.Functions))))
        assertEquals("${s.graph.main.getString(KeywordCategory.Functions.labelResId)}:",
            s.keypad.requireView().findViewById<TextView>(R.id.keyword_title).text.toString())
        val rotating = s.key(s.panel<BasicControlsStrip>(), TapAction.Rotating())
        s.tap(rotating)
        s.longPress(rotating, 2)
        val table = s.panel<ChemistryKeypad>()
        val at = IntArray(2).also { (table.parent as View).getLocationInWindow(it) }
        val (x, y) = at[0] + 50f to at[1] + 40f
        // Swipes upwards on the table until its last row, the actinides, shows.
        repeat(2) { s.swipe(x, y + 600f, x, y) }
        s.tapOnScreen(s.key(table, LatexToken("U")))
        assertEquals(listOf("""addToInput("U", 0);"""), s.typed())
        // A flick on the table scrolled to its far edge stays with the table: the app keeps its tab.
        (table.parent as View).scrollTo(table.width, 0)
        // A brisk swipe is a fast flick, which could otherwise turn the pager's page.
        s.swipe(x + 900f, y, x, y, brisk = true)
        // One second lets any page change settle before the tab is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0, s.graph.main.viewPager.currentItem)
    }

    @Test
    fun backspaceLeftAndRightRepeatWhileHeld() {
        val s = KeypadScreen()
        // Each key paired with the name of the script it sends on every repeat.
        listOf(Command.Backspace to "revert", Command.MoveLeft to "moveLeft", Command.MoveRight to "moveRight").forEach { (command, edit) ->
            val key = s.key(s.panel<BasicControlsStrip>(), CommandInput(command))
            fun count() = s.typed().count { it.startsWith("$edit(") }
            s.touch(key, MotionEvent.ACTION_DOWN)
            idleFor(1_100)
            s.touch(key, MotionEvent.ACTION_UP)
            idle()
            val held = count()
            // Real time makes the exact count vary, so only a lower bound of three repeats in 1.1
            // s is checked.
            assertTrue("$edit ran $held times", held >= 3)
            idleFor(600)
            // Once the key is lifted the repeats stop, so 600 ms more adds none.
            assertEquals(held, count())
        }
    }

    @Test
    fun recentPanelListsWhatWasTyped() {
        val s = KeypadScreen()
        val bar = s.panel<KeyboardSelectionPanel>()
        s.tap(s.key(bar, board(MathKeyboard.Recents())))
        // Before anything is typed the recent panel shows its empty state.
        assertTrue(s.keypad.requireView().findViewById<View>(R.id.recent_empty_state).isShown)
        s.tap(s.key(bar, board(MathKeyboard.Basic())))
        listOf(LatexToken("x"), LatexToken("7"), LatexToken("\\sqrt{}", 1)).forEach { s.tap(s.key(s.panel<BasicKeypad>(), it)) }
        s.tap(s.key(bar, board(MathKeyboard.Recents())))
        val recents = s.panel<RecentKeypad>()
        // Newest first; digits are not kept.
        assertEquals(listOf(LatexToken("\\sqrt{}", 1), LatexToken("x")), recents.bindings.map { it.descriptor.tapAction }.filterIsInstance<LatexToken>())
        s.tap(s.key(recents, LatexToken("x")))
        assertEquals("""addToInput("x", 0);""", s.typed().last())
    }

    @Test
    fun keywordInsertsItsCommand() {
        val s = KeypadScreen()
        s.tap(s.key(s.panel<KeyboardSelectionPanel>(), board(MathKeyboard.KeywordsKeyboard(null))))
        s.tap(s.key(s.panel<KeywordsSelectionPanel>(), board(MathKeyboard.KeywordsKeyboard(KeywordCategory.Algebra))))
        // The same container is reused for every category, so it is looked up once.
        val keywords = s.keypad.requireView().findViewById<KeywordContainer>(R.id.keyword_container)
        // A held keyword button shows its own colour.
        assertTrue(keywords.findViewWithTag<View>("mean").background.setState(intArrayOf(android.R.attr.state_pressed)))
        keywords.findViewWithTag<View>("mean").performClick()
        assertEquals(listOf("""addToInput("\\mathrm{mean}\\:\\left\\{\\right\\}", 1);"""), s.typed())
    }

    @Test
    fun keywordsUsedShowUnderRecentNewestFirstAlsoAfterARestart() {
        val s = KeypadScreen()
        val keywords = s.keypad.requireView().findViewById<KeywordContainer>(R.id.keyword_container)
        s.tap(s.key(s.panel<KeyboardSelectionPanel>(), board(MathKeyboard.KeywordsKeyboard(null))))
        // midpoint used again keeps its place.
        listOf(KeywordCategory.Geometry to "midpoint", KeywordCategory.Matrix to "eigenvalues", KeywordCategory.Geometry to "midpoint").forEach { (category, keyword) ->
            s.tap(s.key(s.panel<KeywordsSelectionPanel>(), board(MathKeyboard.KeywordsKeyboard(category))))
            keywords.findViewWithTag<View>(keyword).performClick()
        }
        s.tap(s.key(s.panel<KeywordsSelectionPanel>(), board(MathKeyboard.KeywordsKeyboard(KeywordCategory.Recent))))
        assertEquals(listOf("eigenvalues", "midpoint"), keywords.keywords.map { it.uniqueId })
        // A fresh KeywordHistory read from the application returns the same order, so the list
        // outlives the screen.
        assertEquals(listOf("eigenvalues", "midpoint"), KeywordHistory(s.graph.main.application as AppContextProvider).keywords.map { it.keywordCommand })
    }

    @Test
    fun matrixAndSetLogicPickersSendTheirResultToTheInput() {
        val s = KeypadScreen()
        s.tap(s.key(s.panel<KeyboardSelectionPanel>(), board(MathKeyboard.Functions())))
        s.tap(s.key(s.panel<FunctionsKeypad>(), CommandInput(Command.InsertMatrix)))
        pick(s, MatrixSelectionPopupActivity::class.java) {
            // The cell picked gives the matrix of two rows of three cells in the expected script.
            it.cells[2][1].performClick()
            it.createButton.performClick()
        }
        s.tap(s.key(s.panel<FunctionsKeypad>(), CommandInput(Command.InsertBoolean)))
        pick(s, BooleanOperatorSelectionPopupActivity::class.java) { s.tap(s.key(it.booleanPanel, LatexToken("\\cup"))) }
        assertEquals(listOf("""addToInput("\\begin{pmatrix}& &\\\\& &\\end{pmatrix}", 6);""", """addToInput("\\cup", 0);"""), s.typed())
    }

    @Test
    fun longPressOnAChemistryElementShowsItsName() {
        val s = KeypadScreen()
        val rotating = s.key(s.panel<BasicControlsStrip>(), TapAction.Rotating())
        s.tap(rotating)
        s.longPress(rotating, 2)
        assertEquals(listOf(R.id.chemistry_keypad), s.shown())
        // A finger held on Fe, not yet lifted.
        s.touch(s.key(s.panel<ChemistryKeypad>(), LatexToken("Fe")), MotionEvent.ACTION_DOWN)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // Holding Fe for 600 ms without lifting shows its name as a toast.
        assertEquals("Iron", ShadowToast.getTextOfLatestToast())
    }

    /** Opens the popup the keypad started, lets [choose] pick in it and hands its result back to MainActivity. */
    private fun <A : Activity> pick(s: KeypadScreen, type: Class<A>, choose: (A) -> Unit) {
        val main = shadowOf(s.graph.main)
        // Takes the recorded start for result, which must be the popup of the expected type.
        val request = main.nextStartedActivityForResult
        assertEquals(type.name, request.intent.component!!.className)
        val popup = Robolectric.buildActivity(type, request.intent).setup().get()
        choose(popup)
        // Lets the popup set its result and finish itself before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(popup.isFinishing)
        // Robolectric does not deliver results by itself, so the popup's code and intent are
        // handed to MainActivity here.
        main.receiveResult(request.intent, shadowOf(popup).resultCode, shadowOf(popup).resultIntent)
        idle()
    }

    /** Idles the main looper for [ms] of real time, as repeats come from a background thread. */
    private fun idleFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            idle()
            // Sleeping between idles gives the background thread time to post its repeats.
            Thread.sleep(10)
        }
    }
}
