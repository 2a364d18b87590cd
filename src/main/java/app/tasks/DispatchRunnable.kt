/*
 * Runs one of several deferred actions chosen by flag. It casts its three untyped objects to the
 * types that flag expects, so a mismatched argument throws ClassCastException when run. Flags 0
 * and 4 handle a camera permission result, for the camera screen and the account screen. Flag 1
 * selects the first tab and loads an action into the home fragment. Flag 3 stores a new avatar and
 * refreshes its view. Any other flag does nothing.
 */
package app.tasks

import app.graph.InputActionLambda
import app.install.ActivityUtils
import android.content.pm.PackageManager
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.activities.Camera_activity
import com.dralaro.graphingcalculator.activities.MainActivity
import com.dralaro.symbolablibrary.models.UserAccountModel
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.activities.settings.AccountDetailsActivity

/**
 * Runnable that performs one of several deferred actions, selected by [flag],
 * on the three objects it was created with. (The library flags are kept in DispatchRunnable.lib.kt,
 * with the deferred long click, which nothing passes and whose LongPressHandler is declared nowhere.)
 */
class DispatchRunnable(
    @JvmField val `object 1`: Any,
    @JvmField val `object 2`: Any,
    @JvmField val `object 3`: Any,
    @JvmField val flag: Int
) : Runnable {

    override fun run() {
        when (flag) {
            0 -> {
                val permissions = `object 1` as Array<String>
                val grantResults = `object 2` as IntArray
                val instance = `object 3` as Camera_activity

                // The code searches for the camera entry rather than assuming position 0. For
                // example, [CAMERA] with [PERMISSION_GRANTED] gives index 0 and opens the camera,
                // while a result lacking CAMERA gives -1 and closes the screen.
                val index = permissions.indexOf(android.Manifest.permission.CAMERA)
                if (index >= 0 && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    // Opening is skipped while a start is already under way, so a repeated result
                    // does not open the camera twice.
                    if (!instance.cameraStarting) {
                        instance.openCamera()
                    }
                } else {
                    instance.finish()
                }
            }

            1 -> {
                val tabLayout = `object 1` as TabLayout
                val instance = `object 2` as MainActivity
                val action = `object 3` as String

                val tab = tabLayout.getTabAt(0)

                if (tab != null) {
                    tab.select()
                    val fragment = instance.pagerAdapter?.homeFragment
                    fragment?.let {
                        val model = fragment.currentlyDisplayedGraph

                        model?.let {
                            // A prompt appears only when the displayed graph has unsaved changes
                            // and the fragment asks for prompts. The two InputActionLambda
                            // handlers, with flags 0 and 1, carry the same action for the two
                            // non-cancel choices.
                            if (it.isDirty && fragment.promptOnUnsavedChanges) {
                                val wrappedActivity = ActivityUtils.findActivity(fragment)
                                wrappedActivity?.let {
                                    ActivityUtils.showConfirmation(
                                        it,
                                        it.getString(R.string.lostChanges),
                                        it.getString(R.string.save_changes),
                                        R.string.dont_save,
                                        InputActionLambda(fragment, action, 0),
                                        InputActionLambda(fragment, action, 1),
                                        it.getString(android.R.string.cancel)
                                    )
                                }
                            } else {
                                // With no unsaved changes the action loads at once. If there is no
                                // tab, fragment or graph, nothing happens.
                                fragment.loadFunctions(action)
                            }
                        }
                    }
                }
            }

            3 -> {
                val base64Avatar = `object 2` as String
                val instance = `object 3` as AccountDetailsActivity
                ((`object 1` as ApplicationBase).userAccountModel as UserAccountModel).userData
                    ?.avatarBase64 = base64Avatar
                val avatarView = instance.avatarView
                // The avatar data is set before the refresh task is posted, so the view redraws
                // with the new image.
                ActivityUtils.findActivity(avatarView)?.runOnUiThread(TaskRunner(29, avatarView))
                instance.avatarProgress.visibility = View.GONE
            }
            4 -> {
                val permissions = `object 1` as Array<String>
                val grantResults = `object 2` as IntArray
                val instance = `object 3` as AccountDetailsActivity
                val index = permissions.indexOf(android.Manifest.permission.CAMERA)
                // A denied or missing camera result leaves this screen unchanged, unlike flag 0,
                // which closes its screen.
                if (index >= 0 && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    instance.changeProfilePhoto()
                }
            }
        }
    }
}
