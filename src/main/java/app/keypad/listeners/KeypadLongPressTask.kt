/*
 * Runs delayed key work on a key view. With mode 0 it acts only while the finger is still down: it
 * may start a cursor dispatch, then either calls the long-press listener, opens the key's popup
 * panel above the key, or falls back to the view's long click. Any other mode calls show() on the
 * key view. The touchDown flag is shared with the key view, and this task clears it once it has
 * acted.
 */
package app.keypad.listeners

import android.app.Activity
import android.hardware.display.DisplayManager
import android.os.Build
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import app.dispatch.DispatchRunnable
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.keypad2.components.PrimarySecondaryKeyView
import com.dralaro.symbolablibrary.utils.Haptics.VibrationType
import logging.CrashlyticsLogger
import java.util.concurrent.Executors

/** Delayed key work: mode 0 handles a long press, any other mode repeats the key's press (cursor repeat). */
class KeypadLongPressTask(val keyView: PrimarySecondaryKeyView, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> keyView.apply {
                // If the finger lifted before the delay ran out, nothing happens.
                if (touchDown) {
                    if (isCursorAction()) {
                        val callbackExecutor = ContextCompat.getMainExecutor(context)
                        val repeatExecutor = Executors.newSingleThreadScheduledExecutor()
                        // The dispatch runs once on its own thread and reports through the
                        // main-thread executor; shutdown() still lets this queued task finish
                        // before the thread ends.
                        repeatExecutor.execute(DispatchRunnable(27, this, callbackExecutor))
                        repeatExecutor.shutdown()
                    }
                    if (longPressEnabled) {
                        concreteListener?.onLongPress()
                        // Sets the view's cancelled flag after the listener has run.
                        cancelled = true
                    } else {
                        val popupPanel = popupPanel
                        if (popupPanel != null) {
                            // Keeps the key drawn as pressed while its popup is showing.
                            isPressed = true

                            // If the parent isn't a View, no popup is shown, but touchDown is
                            // still cleared below.
                            val anchorView = parent as? View
                            if (anchorView != null) {
                                val x = touchX
                                // Each popup cell is one key width plus the keyboard's padding, e.g.
                                // a 100 px key with padding 8 gives 108 px cells.
                                val shiftSize = width + popupPanel.keyboardSpecificPadding
                                // The panel spans one cell per popup key, so 4 keys at 108 px give
                                // 432 px.
                                val panelWidth = shiftSize * popupPanel.descriptors.size
                                popupPanel.width = panelWidth
                                val xy = intArrayOf(0, 0)
                                // These are window coordinates of the key's top-left corner.
                                getLocationInWindow(xy)
                                val overlaySpace =
                                    width + context.resources.getDimensionPixelSize(R.dimen.overlay_key_margin)
                                // Lifts the panel by the key width plus the margin, e.g. a 100 px
                                // key with a 12 px margin puts it 112 px above the key's top.
                                xy[1] -= overlaySpace
                                if (context !is Activity) {
                                    // A context that isn't an Activity is only logged, and the
                                    // popup is still shown.
                                    CrashlyticsLogger.log(
                                        FirebaseCrashlytics.getInstance(),
                                        4,
                                        "KeypadPopupPanel",
                                        "context !is Activity"
                                    )
                                }

                                val widthPixels: Int =
                                    if (Build.VERSION.SDK_INT >= 30) {
                                        val display =
                                            (context.getSystemService("display") as DisplayManager).getDisplay(0)!!
                                        context.createDisplayContext(display).resources.displayMetrics.widthPixels
                                    } else {
                                        val metrics = DisplayMetrics()
                                        anchorView.display?.getMetrics(metrics)
                                        metrics.widthPixels
                                    }
                                // Keep the panel from running off the right edge of the screen.
                                if (widthPixels < xy[0] + panelWidth) {
                                    // For example, a 1080 px screen with a key at x 800 and a 432
                                    // px panel gives 1232 > 1080, so the panel moves to x 648.
                                    xy[0] = widthPixels - panelWidth
                                }
                                popupPanel.showAtLocation(anchorView, Gravity.NO_GRAVITY, xy[0], xy[1])

                                // Both values are set before highlightKey is called with the raw
                                // touch X.
                                popupPanel.pressedColumn = shiftSize
                                popupPanel.pressedRow = xy[0]
                                popupPanel.highlightKey(x)

                                touchHelper.vibrate(VibrationType.KeyLongPress)
                            }
                        } else performLongClick() // a key without a popup: its long-click listener (an element's name)
                    }
                    touchDown = false
                }
            }
            else -> keyView.show()
        }
    }
}
