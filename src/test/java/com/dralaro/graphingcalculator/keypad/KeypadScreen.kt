package com.dralaro.graphingcalculator.keypad

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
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
    /**
     * Throws until a keypad exists, so this is only read after init has touched the expression
     * page.
     */
    val keypad: Keypad2Fragment get() = graph.home.keypad!!

    init {
        // A down and then an up, sent straight to the expression page and not through the window,
        // are what open the keypad.
        touch(graph.inputPage, MotionEvent.ACTION_DOWN)
        touch(graph.inputPage, MotionEvent.ACTION_UP)
        // Lets the keypad lay out, so keys have their widths.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** The edits that reached the expression page, in order. */
    fun typed() = graph.scripts(graph.inputPage).filter { s -> EDITS.any { s.startsWith("$it(") } }

    /**
     * Throws NoSuchElementException if no panel of type P is in the keypad.
     */
    inline fun <reified P : KeypadPanel> panel(): P = keypad.panels.filterIsInstance<P>().first()

    /**
     * The first binding on the panel with this tap action; throws if the panel has none.
     */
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
        // Running the main looper for the long-press timeout lets the key's long-press fire while
        // the finger is still down, so the popup opens before the up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout().toLong()))
        val popup = (key as PrimarySecondaryKeyView).popupPanel!!
        check(popup.isShowing) { "no popup" }
        // The up lands at pressedRow plus index and a half times pressedColumn: with pressedRow
        // 10, pressedColumn 40 and index 2, x = 10 + 80 + 20 = 110.
        touch(key, MotionEvent.ACTION_UP, popup.pressedRow + popup.pressedColumn * index + popup.pressedColumn / 2f)
        idle()
    }

    /** A finger dragged slowly (or [brisk]ly, a flick) across the screen, from one point to another, in window pixels. */
    fun swipe(fromX: Float, fromY: Float, toX: Float, toY: Float, brisk: Boolean = false) {
        val root = graph.main.window.decorView
        fun send(action: Int, t: Long, x: Float, y: Float) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, t, action, x, y, 0))
            idle()
        }
        // A flick's moves come few and far apart, each past the tab pager's touch slop.
        val (steps, step) = if (brisk) 4 to 8L else 10 to 50L
        send(MotionEvent.ACTION_DOWN, 0, fromX, fromY)
        // Move i lies i/steps of the way: a slow drag makes 10 moves 50 ms apart, ending at 500
        // ms; a flick makes 4 moves 8 ms apart, ending at 32 ms.
        for (i in 1..steps) send(MotionEvent.ACTION_MOVE, i * step, fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps)
        // A slow drag rests on the end point until 1000 ms, so the finger is still when it lifts.
        if (!brisk) send(MotionEvent.ACTION_MOVE, 1_000, toX, toY)
        // A flick lifts 5 ms after its last move, at 4 * 8 + 5 = 37 ms; a slow drag lifts at 1050
        // ms.
        send(MotionEvent.ACTION_UP, if (brisk) steps * step + 5L else 1_050L, toX, toY)
    }

    /** Whether all of [view] shows on the screen, clipped by none of its parents. */
    fun wholeOnScreen(view: View): Boolean {
        val shown = android.graphics.Rect()
        // False when no part shows; a visible rect smaller than the view means a parent clips it.
        return view.getGlobalVisibleRect(shown) && shown.width() == view.width && shown.height() == view.height
    }

    /** A short tap at the middle of [key] where it shows whole on the screen, as the window hands it on. */
    fun tapOnScreen(key: View) {
        // The window hands a touch to whatever lies on top at that point, so a clipped key could
        // send the tap elsewhere.
        check(wholeOnScreen(key)) { "the key is not whole on the screen" }
        val at = IntArray(2).also { key.getLocationInWindow(it) }
        val x = at[0] + key.width / 2f
        val y = at[1] + key.height / 2f
        val root = graph.main.window.decorView
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        // The up follows 50 ms after the down, far short of a long press.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    fun touch(view: View, action: Int, x: Float = 1f) {
        // Always at y = 1 and time 0, and by default at x = 1, inside the view's top left corner.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 1f, 0))
    }

    companion object {
        /**
         * typed() counts a script as an edit only if it starts with one of these names followed by
         * "(".
         */
        val EDITS = listOf("addToInput", "revert", "moveLeft", "moveRight")
        val PANELS = listOf(R.id.basic, R.id.functions, R.id.algebra, R.id.keywords, R.id.recents_container,
            R.id.abc_keypad, R.id.greek_keypad, R.id.chemistry_keypad)
    }
}
