// Library branches of the merged dispatcher DispatchRunnable.kt, moved here unchanged: nothing in the app
// passes their flags and they can't compile against the served libraries. Kept out of the build.
import analytics.Analytics
import emoji.EmojiConfigFactory
import android.content.Context
import android.content.Intent
import android.os.Bundle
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
import com.google.firebase.remoteconfig.internal.ConfigContainer
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
            /**
             * Kind 2 builds an emoji config from instance.a and stops early with a
             * RuntimeException if none is available. It then gives the loader the executor and
             * starts loading with a callback built from the Analytics object and that executor.
             * Any failure on the way, including a missing font provider, goes to onFailed, and the
             * executor is shut down so no worker threads are left running.
             */
            2 -> {
                val instance = `object 1` as androidx.appcompat.view.a_2
                val data = `object 2` as Analytics
                val executor = `object 3` as ThreadPoolExecutor

                try {
                    val config = EmojiConfigFactory.create(instance.a)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val loader = config.a as androidx.emoji2.text.n
                    // f is set inside a block synchronized on d, so any other code that locks d
                    // sees the new executor.
                    synchronized(loader.d) {
                        loader.f = executor
                    }
                    config.a.a(androidx.emoji2.text.k_2(data, executor))
                } catch (e: Throwable) {
                    data.onFailed(e)
                    executor.shutdown()
                }
            }
            /**
             * Kinds 5 to 10 pass the three objects unchanged to a static helper of the named
             * class. If a caller put the objects in another order, the casts throw
             * ClassCastException.
             */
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
            /**
             * Kind 11 runs the Callable on the calling thread and expects it to return a Task. A
             * listener built around the completion source is attached to that Task on the given
             * executor.
             */
            11 -> {
                val instance = `object 1` as Callable<*>
                val executor = `object 2` as Executor
                val taskCompletionSource = `object 3` as com.google.android.gms.tasks.TaskCompletionSource<Any?>

                try {
                    val innerCallable = instance.call() as com.google.android.gms.tasks.Task<*>
                    innerCallable.i(executor,
                        com.google.firebase.crashlytics.internal.common.b_2(1, taskCompletionSource)
                    )
                } catch (e: Exception) {
                    // A throw from call(), or a result that is not a Task (a ClassCastException),
                    // is given to the completion source's a method, not thrown to the caller.
                    taskCompletionSource.a(e)
                }
            }

            /**
             * Kind 12 only feeds the String and ConfigContainer to the BiConsumer.
             */
            12 -> (`object 1` as BiConsumer<String, ConfigContainer>)
                .accept(`object 2` as String, `object 3` as ConfigContainer)
import gestures.LongPressHandler
            else -> {
                (`object 1` as View.OnLongClickListener).onLongClick(`object 2` as View)
                (`object 3` as LongPressHandler).longPressHandled = true
            }
