/*
 * Checks two rules under Robolectric: the keypad history keeps only the 28 newest keys, newest
 * first, leaves a repeated key where it is and gives the same list when read back from a fresh
 * KeypadHistory; and shift on the ABC keyboard capitalizes both keys and accent picks until
 * pressed again or the keyboard changes. Koin is stopped after each test.
 */
package com.dralaro.graphingcalculator.keypad

import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.graph.RecordingWebView
import com.dralaro.symbolablibrary.models.KeypadHistory
import com.dralaro.symbolablibrary.ui.keypad2.Command
import com.dralaro.symbolablibrary.ui.keypad2.CommandInput
import com.dralaro.symbolablibrary.ui.keypad2.KeyCharacters
import com.dralaro.symbolablibrary.ui.keypad2.LatexToken
import com.dralaro.symbolablibrary.ui.keypad2.TapAction
import com.dralaro.symbolablibrary.ui.keypad2.panels.BasicControlsStrip
import com.dralaro.symbolablibrary.ui.keypad2.panels.EnglishKeypad
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The rules the keypad's jobs rest on: the recent keys' order and limit, and the shift and accent state. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class KeypadRulesTest {
    @After
    fun stopApp() = stopKoin()

    @Test
    fun historyKeepsTheNewest28FirstWithoutMovingARepeatAndInThePreferences() {
        val app = RuntimeEnvironment.getApplication() as GraphingCalculatorApp
        (1..30).forEach { app.keypadHistory.addTapAction(LatexToken("k$it")) }
        // k20 is already held, so adding it again leaves the order unchanged.
        app.keypadHistory.addTapAction(LatexToken("k20"))
        // Thirty keys less the two oldest, k1 and k2, leave 28, k30 down to k3; each key is the
        // LaTeX followed by _____0.
        val keys = (30 downTo 3).map { "k${it}_____0" }
        assertEquals(keys, app.keypadHistory.items.map { it.key })
        // A new KeypadHistory reads the list back from the preferences.
        assertEquals(keys, KeypadHistory(app).items.map { it.key })
    }

    @Test
    fun shiftCapitalizesKeysAndAccentsUntilPressedAgainOrTheKeyboardChanges() {
        val s = KeypadScreen()
        val rotating = s.key(s.panel<BasicControlsStrip>(), TapAction.Rotating())
        s.tap(rotating)
        val abc = s.panel<EnglishKeypad>()
        val shift = s.key(abc, CommandInput(Command.Shift))
        val q = s.key(abc, KeyCharacters("q", "Q"))
        s.tap(shift)
        assertTrue(shift.isSelected)
        s.tap(q)
        // The popup of e holds e and its accents: è é ê ë ę.
        s.longPress(s.key(abc, KeyCharacters("e", "E")), 2)
        s.tap(shift)
        s.tap(q)
        s.tap(shift)
        s.tap(rotating)
        // Two taps on the rotating key go to Basic and back to ABC, and the keyboard change clears
        // shift.
        s.tap(rotating)
        assertFalse(shift.isSelected)
        s.tap(q)
        assertEquals(listOf("Q", "É", "q", "q").map { """addToInput("$it", 0);""" }, s.typed())
    }
}
