package app.graph

import android.content.Intent
import android.view.View
import app.analytics.logActivity
import app.crop.CropUtils
import app.dispatch.DispatchRunnable
import app.helpers.RenameGraphCallback
import app.install.getActivityCast
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.activities.Camera_activity
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.graphingcalculator.model.DismissTabs
import com.dralaro.symbolablibrary.networking.LogActivityTypes

/**
 * Handles one top-bar button of HomeFragment chosen by index. Indices 0 to 3 have branches, and
 * any other index shares.
 */
class HomeButtonClickListener(private val fragment: HomeFragment, private val index: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        when(index) {
            0 -> {
                // While the keyboard is shown, a press only hides it and does not toggle full
                // screen.
                if (fragment.keyboardLayout != null && fragment.keyboardLayout!!.isKeyboardShown) {
                    fragment.hideKeyboard()
                } else {
                    fragment.setMenuVisible(false)
                    // List visibility is decided from isFullScreen before it is flipped. Leaving
                    // full screen restores wasListVisible, and entering it hides the list.
                    if (fragment.isFullScreen) {
                        fragment.setListVisible(fragment.wasListVisible)
                    } else {
                        fragment.setListVisible(false)
                    }
                    fragment.setFullScreen(!fragment.isFullScreen)

                    val activity = fragment.getActivityCast() as? DismissTabs
                    // Tabs follow the new full-screen state. Activities that don't implement
                    // DismissTabs are skipped.
                    activity?.setTabsDismissed(fragment.isFullScreen)
                }
            }
            1 -> {
                val intent = Intent(fragment.context, Camera_activity::class.java)
                // An unsaved, dirty graph with promptToSave set goes through DispatchRunnable(4)
                // on the UI thread, carrying the intent. Only the direct launch logs EnterCamera.
                if(fragment.currentGraph != null && fragment.currentGraph!!.isDirty && fragment.promptToSave) {
                    val callback = CameraLaunchCallback(fragment, intent)
                    fragment.getActivityCast()?.also { activity ->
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
                    GraphingCalculatorApp.application.eventLogger.logActivity(LogActivityTypes.GraphingCalculator, "EnterCamera", "TopButton")
                }
            }
            2 -> {
                // Rename applies only to a saved graph. In every other case the press does
                // nothing.
                if(fragment.currentGraph != null && fragment.currentGraph!!.isSavedGraph) {
                    if (fragment.keyboardLayout != null && fragment.keyboardLayout!!.isKeyboardShown) {
                        fragment.hideKeyboard()
                    } else {
                        // A null title is passed as an empty string to both the dialog and the
                        // callback.
                        val text = fragment.currentGraph?.getTitle() ?: ""
                        fragment.showRenameDialog(text, RenameGraphCallback(1, fragment, text))
                    }
                }
            }
            3 -> {
                fragment.resetZoom()

                GraphingCalculatorApp.application.eventLogger.logActivity(LogActivityTypes.GraphingCalculator, "Zoom", "Home")

                fragment.runJavascript("homePressed();")
            }
            else -> {
                //Share
                GraphingCalculatorApp.application.eventLogger.logActivity(LogActivityTypes.GraphingCalculator, "MenuTop", "Share")
                // The source is stored on the fragment, and the continuation is chained before
                // buildShare() runs in the page.
                fragment.shareTaskSource = d1.l_2()
                val shareTask = CropUtils.continueOnExecutor(
                    fragment.shareTaskSource!!.a,
                    d1.k_2.i,
                    ShareResultContinuation(fragment)
                )
                fragment.runJavascript("buildShare();")
                shareTask.l(FragmentCallback(fragment, 2))
            }
        }
    }
}
