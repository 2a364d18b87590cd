// Library branches of the merged dispatcher TaskRunner.kt, moved here unchanged: nothing in the app
// passes their flags and they can't compile against the served libraries. Kept out of the build.
import android.graphics.Typeface
import android.os.Bundle
import android.os.Trace
import androidx.lifecycle.Lifecycle
import com.appsflyer.AFLogger
import com.facebook.GraphRequest
import com.facebook.appevents.AppEventQueue
import com.facebook.appevents.FlushReason
import com.facebook.appevents.UserDataStore
import com.facebook.appevents.cloudbridge.AppEventsConversionsAPITransformerWebRequests
import com.facebook.appevents.codeless.CodelessMatcher
import com.facebook.bolts.CancellationTokenSource
import com.facebook.bolts.Task
import com.facebook.bolts.TaskCompletionSource
import com.facebook.internal.FacebookWebFallbackDialog
import com.facebook.internal.FetchedAppGateKeepersManager
import com.facebook.internal.FetchedAppSettingsManager
import com.facebook.internal.FileLruCache
import com.facebook.login.DeviceAuthDialog
import com.facebook.login.widget.ToolTipPopup
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.motion.MaterialBackOrchestrator
import com.google.firebase.installations.FirebaseInstallations
import callbacks.MultiCallback
import java.io.File
import java.nio.MappedByteBuffer
            /**
             * The pending runnable in e runs at most once. It is set to null right after running,
             * so a second dispatch finds nothing to do.
             */
            4 -> {
                val e = target as androidx.activity.l_2
                e.e?.let {
                    it.run()
                    e.e = null
                }
            }
            5 -> androidx.activity.m_2.a(target as androidx.activity.m_2)
            /**
             * Kind 6 does nothing if h is null when checked under lock d. Otherwise it fetches
             * font info and builds a typeface, a memory-mapped buffer and a repo from them. On
             * success the repo goes to h.O and on any error the error goes to h.N, and b() runs
             * after either.
             */
            6 -> {
                val e = target as androidx.emoji2.text.n
                synchronized(e.d) {
                    if (e.h == null) {
                        return
                    }
                }
                try {
                    val fontInfo = e.d()
                    val resultCode = fontInfo.e
                    if (resultCode == 2) {
                        synchronized(e.d) {}
                    }
                    // Any result code other than 0 is thrown and so lands in the outer catch. Code
                    // 2 first takes and releases lock d.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    val repo: F.h_2
                    try {
                        // The two Trace sections nest, and each finally ends one of them, so begin
                        // and end stay paired even when building the typeface or the metadata
                        // throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val context: Context = e.a_4
                        val typeface: Typeface? = M.i_2.a.j(context, arrayOf(fontInfo), 0)
                        val buffer: MappedByteBuffer? = a.a_2.M(e.a_4, fontInfo.a)
                        // A null typeface or buffer is turned into a thrown error, so h hears of a
                        // failure instead of getting a partial repo.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            val metadata = a.a_2.V(buffer)
                            repo = F.h_2(typeface, metadata)
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // h is read again under the lock with a safe call, so a result that arrives
                    // after h was cleared is dropped.
                    synchronized(e.d) {
                        e.h?.O(repo)
                    }
                    e.b()
                } catch (error: Throwable) {
                    synchronized(e.d) {
                        e.h?.N(error)
                    }
                    e.b()
                }
            }
            /**
             * Kind 7 sends ON_PAUSE only when e.e is zero, and marks i. ON_STOP follows when e.d
             * is also zero and i is set, and then n is marked. Example: e = 0 and d = 0 fires both
             * events; e = 1 skips the pause, and skips the stop too unless i was already set.
             */
            7 -> {
                val e = target as androidx.lifecycle.E_2
                val resumedCount = e.e
                val w = e.w
                if (resumedCount == 0) {
                    e.i = true
                    w.e(Lifecycle.Event.ON_PAUSE)
                }
                if (e.d == 0 && e.i) {
                    w.e(Lifecycle.Event.ON_STOP)
                    e.n = true
                }
            }
            /**
             * Kinds 11 to 24 pass the single target unchanged to a static helper of its class.
             */
            11 -> AFLogger.a(target as Function1<Any, Unit>)
            12 -> AppEventQueue.c(target as FlushReason)
            13 -> UserDataStore.b(target as Bundle)
            14 -> AppEventsConversionsAPITransformerWebRequests.a(target as GraphRequest)
            15 -> CodelessMatcher.a(target as CodelessMatcher)
            16 -> CancellationTokenSource.a(target as CancellationTokenSource)
            17 -> Task.Companion.g(target as TaskCompletionSource<Any?>)
            18 -> FacebookWebFallbackDialog.d(target as FacebookWebFallbackDialog)
            19 -> FetchedAppGateKeepersManager.a(target as FetchedAppGateKeepersManager.Callback)
            20 -> FetchedAppSettingsManager.c(target as FetchedAppSettingsManager.FetchedAppSettingsCallback)
            21 -> FileLruCache.b(target as Array<File>)
            22 -> FileLruCache.a(target as FileLruCache)
            23 -> DeviceAuthDialog.y(target as DeviceAuthDialog)
            24 -> ToolTipPopup.b(target as ToolTipPopup)
            /**
             * Kind 25 wraps the WorkInitializer in a MultiCallback tagged 8 and passes it to
             * e.d.a.
             */
            25 -> {
                val e = target as WorkInitializer
                val callback = MultiCallback(8, e)
                e.d.a(callback)
            }
            /**
             * Kinds 26 to 28 each make one call on the target object itself.
             */
            26 -> (target as CarouselLayoutManager).Z0()
            27 -> (target as MaterialBackOrchestrator).a(true)
            28 -> {
                val lock = FirebaseInstallations.m
                (target as FirebaseInstallations).b(false)
            }
