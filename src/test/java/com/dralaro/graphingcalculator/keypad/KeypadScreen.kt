package com.dralaro.graphingcalculator.keypad

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.dralaro.graphingcalculator.graph.GraphScreen
import com.dralaro.graphingcalculator.graph.GraphScreen.Companion.idle
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.keypad2.Keypad2Fragment
import com.dralaro.symbolablibrary.ui.keypad2.TapAction
import com.dralaro.symbolablibrary.ui.keypad2.components.KeypadPanel
import com.dralaro.symbolablibrary.ui.keypad2.components.PrimarySecondaryKeyView
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The graph screen (MainActivity, tab 0) with its keypad shown by a touch on the expression page,
 * its keys pressed as a finger does, and what reached the expression page read back.
 */
class KeypadScreen {
    val graph = GraphScreen()
    val keypad: Keypad2Fragment get() = graph.home.keypad!!

    init {
        touch(graph.inputPage, MotionEvent.ACTION_DOWN)
        touch(graph.inputPage, MotionEvent.ACTION_UP)
        // Lets the keypad lay out, so keys have their widths.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** The edits that reached the expression page, in order. */
    fun typed() = graph.scripts(graph.inputPage).filter { s -> EDITS.any { s.startsWith("$it(") } }

    inline fun <reified P : KeypadPanel> panel(): P = keypad.panels.filterIsInstance<P>().first()

    fun key(panel: KeypadPanel, action: TapAction): View = panel.bindings.first { it.descriptor.tapAction == action }.atom.concreteView

    /** The keyboards showing, by view id. */
    fun shown(): List<Int> = PANELS.filter { keypad.requireView().findViewById<View>(it).isShown }

    fun tap(key: View) {
        touch(key, MotionEvent.ACTION_DOWN)
        touch(key, MotionEvent.ACTION_UP)
        idle()
    }

    /** Holds [key] until its popup of secondary keys opens, then lets go over popup key [index]. */
    fun longPress(key: View, index: Int) {
        touch(key, MotionEvent.ACTION_DOWN)
        idle()
        val popup = (key as PrimarySecondaryKeyView).popupPanel!!
        check(popup.isShowing) { "no popup" }
        touch(key, MotionEvent.ACTION_UP, popup.pressedRow + popup.pressedColumn * index + popup.pressedColumn / 2f)
        idle()
    }

    fun touch(view: View, action: Int, x: Float = 1f) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 1f, 0))
    }

    companion object {
        val EDITS = listOf("addToInput", "revert", "moveLeft", "moveRight")
        val PANELS = listOf(R.id.basic, R.id.functions, R.id.algebra, R.id.keywords, R.id.recents_container,
            R.id.abc_keypad, R.id.greek_keypad, R.id.chemistry_keypad)
    }
}
