/*
 * Handles taps on the home screen's top buttons, with the constructor index fixing which action
 * one instance performs. Every action reads or changes state held on the HomeFragment, such as
 * keyboard visibility, the full-screen and list flags, the displayed graph and the share task
 * source. The branches toggle full screen, open the camera (through DispatchRunnable when there
 * are unsaved changes), rename a saved graph, reset zoom, or start a share. The share branch needs
 * a set order: it creates a fresh TaskCompletionSource on the fragment, chains ThumbnailBuilder
 * onto its task on the UI thread, asks the graph script to build the share, and then chains
 * HomeFragmentContinuation onto the result.
 */
package app.graph

import android.content.Intent
import android.view.View
import app.crop.CropUtils
import app.dispatch.DispatchRunnable
import app.install.ActivityUtils
import bolts.Task
import bolts.TaskCompletionSource
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.activities.Camera_activity
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.graphingcalculator.model.DismissTabs
import com.dralaro.symbolablibrary.networking.LogActivityTypes

/**
 * The click reads only index and fragment and never the tapped view, so each instance serves
 * exactly one button.
 */
class HomeButtonClickListener(private val fragment: HomeFragment, private val index: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        when(index) {
            0 -> {
                // While the keyboard is showing, the first tap only hides it, and a second tap is
                // needed to toggle the layout; a null container counts as not visible.
                if (fragment.keyboardContainer?.visibility == View.VISIBLE) {
                    fragment.hideKeyboard()
                } else {
                    fragment.setToolbarExpanded(false)
                    // isFullScreen is read before it is flipped below, so leaving full screen
                    // brings the list back to wasListVisible, while entering full screen always
                    // hides it.
                    if (fragment.isFullScreen) {
                        fragment.setListVisible(fragment.wasListVisible)
                    } else {
                        fragment.setListVisible(false)
                    }
                    fragment.setFullScreen(!fragment.isFullScreen)

                    // Only an activity that implements DismissTabs is told; for any other activity
                    // the safe cast yields null and the tabs are left alone.
                    val activity = ActivityUtils.findActivity(fragment) as? DismissTabs
                    activity?.setTabsDismissed(fragment.isFullScreen)
                }
            }
            1 -> {
                val intent = Intent(fragment.context, Camera_activity::class.java)
                // An unsaved, dirty graph with promptOnUnsavedChanges set goes through
                // DispatchRunnable(4) on the UI thread, carrying the intent. Only the direct launch
                // logs EnterCamera.
                if(fragment.currentlyDisplayedGraph != null && fragment.currentlyDisplayedGraph!!.isDirty && fragment.promptOnUnsavedChanges) {
                    val callback = CameraLaunchCallback(fragment, intent)
                    ActivityUtils.findActivity(fragment)?.also { activity ->
                        activity.runOnUiThread(
                            DispatchRunnable(
                                4,
                                fragment,
                                callback
                            )
                        )
                    }
                } else {
                    fragment.cameraLauncher.launch(intent)
                    GraphingCalculatorApp.instance.networkClient.logActivity(LogActivityTypes.GraphingCalculator, "EnterCamera", "TopButton")
                }
            }
            2 -> {
                // Renaming only works on a saved graph; with no graph, or an unsaved one, the tap
                // does nothing.
                if(fragment.currentlyDisplayedGraph != null && fragment.currentlyDisplayedGraph!!.isSavedGraph) {
                    if (fragment.keyboardContainer?.visibility == View.VISIBLE) {
                        fragment.hideKeyboard()
                    } else {
                        // A null title becomes the empty string, and the same text goes to both
                        // the dialog and RenameGraphCallback.
                        val text = fragment.currentlyDisplayedGraph?.title ?: ""
                        fragment.showRenameDialog(text, RenameGraphCallback(fragment, text))
                    }
                }
            }
            3 -> {
                fragment.resetZoom()

                GraphingCalculatorApp.instance.networkClient.logActivity(LogActivityTypes.GraphingCalculator, "Zoom", "Home")

                fragment.runGraphScript("homePressed();")
            }
            else -> {
                //Share
                GraphingCalculatorApp.instance.networkClient.logActivity(LogActivityTypes.GraphingCalculator, "MenuTop", "Share")
                // Each share tap replaces any earlier source, and the continuation is attached to
                // the new source's task.
                fragment.shareTaskSource = TaskCompletionSource()
                val shareTask = CropUtils.addContinuation(
                    fragment.shareTaskSource!!.task,
                    Task.UI_THREAD_EXECUTOR,
                    ThumbnailBuilder(fragment)
                )
                fragment.runGraphScript("buildShare();")
                // HomeFragmentContinuation runs after the ThumbnailBuilder step, whatever its
                // outcome.
                shareTask.continueWith(HomeFragmentContinuation(fragment, 2))
            }
        }
    }
}
