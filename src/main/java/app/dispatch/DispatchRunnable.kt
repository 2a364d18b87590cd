/*
 * Picks one UI job by the integer mode and casts the untyped target and argument to the types that
 * job needs. The jobs show toasts, show a save confirmation dialog, forward a touch to the graph
 * web view as script, report deleted notes and repeat a keypad long press. A mode with no branch
 * does nothing, and a target or argument of the wrong type throws ClassCastException at the first
 * cast.
 */
package app.dispatch

import android.app.Activity
import android.view.Gravity
import android.view.MotionEvent
import android.widget.Toast
import app.di.ScopeFactory
import app.graph.GraphActions
import app.graph.ListenerCall
import app.install.ActivityUtils
import app.keypad.listeners.KeypadLongPressTask
import com.dralaro.graphingcalculator.activities.Camera_activity
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import com.dralaro.symbolablibrary.ui.fragments.AdvancedNotebookFragment
import com.dralaro.symbolablibrary.ui.keypad2.components.PrimarySecondaryKeyView
import app.wrapper.GestureHolder
import java.util.concurrent.Executor

/**
 * Runs one of many small jobs, chosen by [mode], on the two values it was given. (The
 * library flags are kept in DispatchRunnable.lib.kt.)
 */
class DispatchRunnable(val mode: Int, val target: Any?, val argument: Any?) :
Runnable {
    override fun run() {
        when (mode) {
            3 -> {
                val cameraActivity = target as Camera_activity
                val activity = ActivityUtils.findActivity(cameraActivity)
                if (activity != null) {
                    // The argument is cast to a nullable String, so a null message goes to
                    // makeText as it is; nothing is shown when no activity is found.
                    Toast.makeText(activity, argument as String?, Toast.LENGTH_SHORT).show()
                }
            }
            4 -> {
                val fragment = target as HomeFragment
                val saveCompletion = argument as GraphActions
                val activity = ActivityUtils.findActivity(fragment)
                if (activity != null) {
                    // The same saveCompletion is wrapped three times: in the ScopeFactory and in
                    // two ListenerCall objects told apart only by 0 and 1, so the dialog's actions
                    // all lead back to it.
                    ActivityUtils.showConfirmation(
                        activity,
                        activity.getString(2131887040),
                        activity.getString(R.string.save_changes),
                        R.string.dont_save,
                        ScopeFactory(1, fragment, saveCompletion),
                        ListenerCall(saveCompletion, 0),
                        activity.getString(android.R.string.cancel),
                        ListenerCall(saveCompletion, 1)
                    )
                }
            }
            5 -> {
                val fragment = target as HomeFragment
                val event = argument as MotionEvent
                // Pixel coordinates are divided by density before going into the script; with x =
                // 300, y = 120 and density 2.0 the script is touch(150.0, 60.0);.
                fragment.evaluateJavascriptWithCallback(
                    fragment.graphWebView,
                    "touch(" + event.getX() / fragment.density + ", " + event.getY() / fragment.density + ");"
                )
            }
            7 -> {
                val loginActivity = target as LoginActivity2021
                val error = argument as String
                val activity = ActivityUtils.findActivity(loginActivity)
                if (activity != null) {
                    val toast = Toast.makeText(activity, error, Toast.LENGTH_LONG)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                }
            }
            8 -> {
                val toast = Toast.makeText(
                    ((target as GestureHolder).host as Activity).applicationContext,
                    argument as String?,
                    Toast.LENGTH_LONG
                )
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
            26 -> {
                val fragment = target as AdvancedNotebookFragment
                val toDelete = argument as List<*>
                // Only the list's size is used; an empty list still gives a message with 0.
                val message = fragment.getString(R.string.deleted_notes, toDelete.size)
                val activity = ActivityUtils.findActivity(fragment)
                if (activity != null) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                }
                // Unchecking all items and refreshing the notebook run even when no activity was
                // found for the toast.
                fragment.setAllItemsChecked(false)
                (fragment.application as ApplicationBase).refreshNotebook()
            }
            27 -> {
                val keyView = target as PrimarySecondaryKeyView
                val mainExecutor = argument as Executor
                // The press count is captured before the first 500 ms wait, and the loop ends once
                // the count changes or continueLongPress turns false. A key held for one second
                // gets steps at about 500, 750 and 1000 ms.
                val checkCount = keyView.pressCount
                Thread.sleep(500L)
                // repeat while the same press is still held
                while (keyView.continueLongPress && checkCount == keyView.pressCount) {
                    // The sleeps block the thread running this runnable, so each step goes to the
                    // supplied executor instead of running here.
                    mainExecutor.execute(KeypadLongPressTask(keyView, 1))
                    Thread.sleep(250L)
                }
            }
        }
    }
}
