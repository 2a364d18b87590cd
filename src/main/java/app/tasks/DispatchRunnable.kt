package app.tasks

import app.graph.InputActionLambda
import analytics.Analytics
import app.install.ActivityUtils
import emoji.EmojiConfigFactory
import gestures.LongPressHandler
import util.ArrayUtils
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import com.appsflyer.internal.AFb1tSDK
import com.appsflyer.internal.AFd1hSDK
import com.appsflyer.internal.AFi1iSDK
import com.appsflyer.internal.AFi1sSDK
import com.facebook.bolts.CancellationToken
import com.facebook.bolts.Task
import com.facebook.bolts.TaskCompletionSource
import com.facebook.login.CustomTabLoginMethodHandler
import com.facebook.login.LoginClient
import com.facebook.login.NativeAppLoginMethodHandler
import com.google.android.gms.common.util.BiConsumer
import com.google.android.material.tabs.TabLayout
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.activities.Camera_activity
import com.dralaro.graphingcalculator.activities.MainActivity
import com.dralaro.symbolablibrary.models.UserAccountModel
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.activities.settings.AccountDetailsActivity
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor

/**
 * Runnable that performs one of several deferred actions, selected by [flag],
 * on the three objects it was created with.
 */
class DispatchRunnable(
    @JvmField val `object 1`: Any,
    @JvmField val `object 2`: Any,
    @JvmField val `object 3`: Any,
    @JvmField val flag: Int
) : Runnable {

    /**
     * The meaning and type of the three objects depend on flag; each branch casts them, so a
     * mismatch throws ClassCastException.
     */
    override fun run() {
        when (flag) {
            0 -> {
                val permissions = `object 1` as Array<String>
                val grantResults = `object 2` as IntArray
                val instance = `object 3` as Camera_activity

                // permissions and grantResults are parallel arrays, so the camera permission's
                // index selects its result.
                val index = ArrayUtils.indexOf(permissions, android.Manifest.permission.CAMERA)
                // A missing entry counts as denied and closes the camera screen.
                if (index >= 0 && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    // Guards against starting the camera twice when the result arrives after it
                    // already started.
                    if (!instance.cameraStarted) {
                        instance.startCamera()
                    }
                } else {
                    instance.finish()
                }
            }

            1 -> {
                val tabLayout = `object 1` as TabLayout
                val instance = `object 2` as MainActivity
                val action = `object 3` as String

                // Switches to the first tab before loading the action into the home fragment.
                val tab = tabLayout.getTabAt(0)

                if (tab != null) {
                    tab.a()
                    val fragment = instance.tabFragments?.homeFragment
                    fragment?.let {
                        val model = fragment.currentGraph

                        model?.let {
                            // Unsaved changes ask for confirmation; InputActionLambda variants 0
                            // and 1 handle the two answers.
                            if (it.isDirty && fragment.promptBeforeReplace) {
                                val wrappedActivity = ActivityUtils.getHostActivity(fragment)
                                wrappedActivity?.let {
                                    ActivityUtils.showDialog(
                                        it,
                                        R.string.lostChanges,
                                        InputActionLambda(fragment, action, 0),
                                        InputActionLambda(fragment, action, 1),
                                        null
                                    )
                                }
                            } else {
                                // No prompt is needed, so the action loads at once.
                                fragment.loadFunctions(action)
                            }
                        }
                        // Cleared even when a dialog is still showing or no graph exists, so only
                        // one replacement is prompted for.
                        fragment.promptBeforeReplace = false
                    }
                }
            }

            2 -> {
                val instance = `object 1` as androidx.appcompat.view.a_2
                val data = `object 2` as Analytics
                val executor = `object 3` as ThreadPoolExecutor

                try {
                    val config = EmojiConfigFactory.create(instance.a)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val loader = config.a as androidx.emoji2.text.n
                    // The executor is assigned under the loader's own lock object.
                    synchronized(loader.d) {
                        loader.f = executor
                    }
                    config.a.a(androidx.emoji2.text.k_2(data, executor))
                } catch (e: Throwable) {
                    data.onFailed(e)
                    executor.shutdown()
                }
            }
            3 -> {
                val base64Avatar = `object 2` as String
                val instance = `object 3` as AccountDetailsActivity
                ((`object 1` as ApplicationBase).getUserAccount() as UserAccountModel).getUserData()
                    ?.setAvatarBase64(base64Avatar)
                val avatarView = instance.avatarView
                ActivityUtils.getHostActivity(avatarView)?.runOnUiThread(SwitchRunnable(29, avatarView))
                // Hides the progress indicator directly, not through runOnUiThread.
                instance.updateProgress.visibility = View.GONE
            }
            4 -> {
                val permissions = `object 1` as Array<String>
                val grantResults = `object 2` as IntArray
                val instance = `object 3` as AccountDetailsActivity
                val index = ArrayUtils.indexOf(permissions, android.Manifest.permission.CAMERA)
                // Without the camera grant nothing happens, and no message is shown.
                if (index >= 0 && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    instance.changeProfilePhoto()
                }
            }
            // Flags 5 to 10 only forward the three objects to a library call.
            5 -> AFb1tSDK.d(`object 1` as AFb1tSDK, `object 2` as Context, `object 3` as Intent)
            6 -> AFd1hSDK.b(`object 1` as AFd1hSDK, `object 2` as Throwable, `object 3` as String)
            7 -> AFi1iSDK.b(`object 1` as AFi1iSDK, `object 2` as AFi1sSDK, `object 3` as Runnable)
            8 -> Task.Companion.d(
                `object 1` as CancellationToken,
                `object 2` as TaskCompletionSource<Any?>,
                `object 3` as Callable<Any?>
            )
            9 -> CustomTabLoginMethodHandler.a(
                `object 1` as CustomTabLoginMethodHandler,
                `object 2` as LoginClient.Request,
                `object 3` as Bundle
            )
            10 -> NativeAppLoginMethodHandler.a(
                `object 1` as NativeAppLoginMethodHandler,
                `object 2` as LoginClient.Request,
                `object 3` as Bundle
            )
            11 -> {
                val instance = `object 1` as Callable<*>
                val executor = `object 2` as Executor
                val taskCompletionSource = `object 3` as com.google.android.gms.tasks.TaskCompletionSource<Any?>

                try {
                    // The callable must return a Task; its completion is forwarded to
                    // taskCompletionSource.
                    val innerCallable = instance.call() as com.google.android.gms.tasks.Task<*>
                    innerCallable.i(executor,
                        com.google.firebase.crashlytics.internal.common.b_2(1, taskCompletionSource)
                    )
                } catch (e: Exception) {
                    // Exceptions thrown by call, or by a failed cast, fail the source instead of
                    // escaping run.
                    taskCompletionSource.a(e)
                }
            }

            // Any flag above 12 falls to else, treated as a deferred long click.
            12 -> (`object 1` as BiConsumer<String, ConfigContainer>)
                .accept(`object 2` as String, `object 3` as ConfigContainer)
            else -> {
                (`object 1` as View.OnLongClickListener).onLongClick(`object 2` as View)
                (`object 3` as LongPressHandler).longPressHandled = true
            }
        }
    }
}
