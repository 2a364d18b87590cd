// Library branches of the merged dispatcher MultiCallback.kt, moved here unchanged: nothing in the app
// passes their flags and they can't compile against the served libraries. Kept out of the build.
// The else branch of then() (a gms task's outcome passed to a bolts TaskCompletionSource) is the
// app's toBoltsTask, which lives in com.calculator.common.extensions.TaskExtensions; TaskRunner.lib.kt
// builds kind 8 (execute()).
import app.dispatch.DiscoveryDocumentParser

import viewcompat.ClipContentBuilder
import viewcompat.ContentBuilder
import viewcompat.ReceiveContentDispatcher

import listeners.MenuChangeListener

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import androidx.activity.result.ActivityResult
import com.canhub.cropper.CropImageActivity
import com.facebook.appevents.internal.FileDownloadTask
import com.facebook.appevents.ml.ModelManager
import com.facebook.internal.ImageRequest
import com.facebook.internal.ImageResponse
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.facebook.login.widget.ProfilePictureView
import com.google.android.datatransport.Transformer
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.Qualified
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.Logger
import com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.remoteconfig.RemoteConfigRegistrar
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.interop.FirebaseRemoteConfigInterop
import com.google.firebase.sessions.SessionEvent
import com.google.firebase.sessions.SessionEvents
import compat.PayloadHolder

import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ScheduledExecutorService
import kotlin.text.Charsets

import okhttp3.Call
import okhttp3.EventListener
import okhttp3.internal.Util

class MultiCallback(private val kind: Int, private val target: Any) : GraphRequest.GraphJSONObjectCallback, ActivityResultCallback<Any>, LoginClient.OnCompletedListener, ImageRequest.Callback, SynchronizationGuard.CriticalSection<Any?>,
	MenuChangeListener, ComponentFactory<Any>, Deferred.DeferredHandler<Any>, Continuation<Any?, Any?>, SuccessContinuation<ConfigContainer, ConfigFetchHandler.FetchResponse>, Transformer<SessionEvent, ByteArray>, FileDownloadTask.Callback, EventListener.Factory {
	override fun create(componentContainer: ComponentContainer): Any = when (kind) {
		// For kind 10 the factory hands out the stored target itself rather than building a
		// component.
		10 -> target
		else -> RemoteConfigRegistrar.a(target as Qualified<ScheduledExecutorService>, componentContainer)
	}

			else -> {
				val result = activityResult as ActivityResult
				val launcher = target as DiscoveryDocumentParser
				// A result code of -1 means success in Android activity results.
				if (result.resultCode == -1) {
					// fall back to the stored uri when the result carries none
					val data = result.data?.data ?: (launcher.outputUri as Uri?)
					(launcher.activityHolder.payload as CropImageActivity).r(data)
				} else {
					val activity = launcher.activityHolder.payload as CropImageActivity
					// Result code 0 means cancelled, so the caller learns the crop did not finish.
					activity.setResult(0)
					activity.finish()
				}
			}

	override fun then(task: Task<Any?>): Any? {
		val target = this.target
		return when (kind) {
			13 -> {
				val logger = Logger.b
				if (task.q()) {
					val report = task.m() as CrashlyticsReportWithSessionId
					logger.a(3)
					val file = report.b()
					// A report that was enqueued but not deleted is only logged; the result is
					// still true.
					if (file.delete()) {
						logger.a(3)
					} else {
						logger.c("Crashlytics could not delete report file: " + file.path, null)
					}
					// Sending succeeded, so true is returned whatever the file deletion did.
					true
				} else {
					logger.c("Crashlytics report could not be enqueued to DataTransport", task.l())
					// False marks the report as not sent.
					false
				}
			}
			14 -> {
				(target as CountDownLatch).countDown()
				null
			}
			else -> {
				// passes the task's outcome on to the completion source
				val completionSource = target as TaskCompletionSource<Any>
				// Cancellation is checked first so a cancelled task is not treated as a failure.
				if (task.o()) {
					completionSource.setCancelled()
				} else if (task.q()) {
					completionSource.setResult(task.m())
				} else {
					completionSource.setError(task.l())
				}
				Unit
			}
		}
	}

	override fun onChange(view: View): Boolean =
		(target as BottomSheetDragHandleView).c()

	/**
	 * The container is ignored; the stored fetch response is returned as an already finished task.
	 */
	override fun then(container: ConfigContainer?): Task<ConfigFetchHandler.FetchResponse> =
		Tasks.forResult(target as ConfigFetchHandler.FetchResponse)

	override fun onCompleted(response: ImageResponse?) =
		ProfilePictureView.a(target as ProfilePictureView, response)

	override fun onCompleted(result: LoginClient.Result) =
		LoginFragment.y(target as LoginFragment, result)

	override fun create(call: Call): EventListener {
		return Util.a((target as EventListener), call)
	}

	override fun apply(event: SessionEvent): ByteArray {
		// Encoded as UTF-8 bytes for transport.
		return SessionEvents.SESSION_EVENT_ENCODER.encode(event).toByteArray(Charsets.UTF_8)
	}

	override fun handle(provider: Provider<Any>) {
		val logger = Logger.b
		val target = this.target
		when (kind) {
			11 -> {
				val proxy = target as CrashlyticsNativeComponentDeferredProxy
				logger.a(3)
				val component = provider.get() as CrashlyticsNativeComponent
				// Stores the native component once the provider is ready.
				proxy.b.set(component)
			}
			else -> {
				(provider.get() as FirebaseRemoteConfigInterop).a(target as CrashlyticsRemoteConfigListener)
				logger.a(3)
			}
		}
	}

	override fun execute(): Any? {
		return when (kind) {
			5 -> (target as ClientHealthMetricsStore).b()
			6 -> (target as EventStore).q()
			7 -> {
				(target as Uploader).i.d()
				null
			}
			else -> {
				val initializer = target as WorkInitializer
				for (context in initializer.b.X() as Iterable<TransportContext>) {
					// Every known transport context is scheduled with attempt number 1.
					initializer.c.a(context, 1)
				}
				null
			}
		}
	}

	override fun onComplete(filename: File) {
		ModelManager.TaskHandler.Companion.a(target as List<File>, filename)
	}

	fun onCommitContent(inputContentInfo: PayloadHolder, flags: Int, opts: Bundle?): Boolean {
		var extras: Bundle? = opts
		// flag 1: the caller asks for read permission on the content URI
		if (Build.VERSION.SDK_INT >= 25 && (flags and 1) != 0) {
			try {
				(inputContentInfo.payload as InputContentInfoImpl).requestPermission()
			} catch (e: Exception) {
				Log.w(INTERFACE_NAME, "Can't insert content from IME; requestPermission() failed", e)
				// Without permission the content cannot be read, so the insert is refused.
				return false
			}
			val info = (inputContentInfo.payload as InputContentInfoImpl).inputContentInfo() as Parcelable
			// The caller's bundle is copied rather than changed in place.
			extras = if (extras == null) Bundle() else Bundle(extras)
			extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info)
		}

		val content = inputContentInfo.payload as InputContentInfoImpl
		val clip = ClipData(content.description, ClipData.Item(content.contentUri()))
		val builder: ContentBuilder
		// API 31 has a platform content builder; older versions fill the compat builder by hand.
		if (Build.VERSION.SDK_INT >= 31) {
			// Source 2 marks content coming from the keyboard.
			builder = PayloadHolder(clip, 2)
		} else {
			val legacyBuilder = ClipContentBuilder()
			builder = legacyBuilder
			legacyBuilder.clip = clip
			legacyBuilder.source = 2
		}
		builder.setLinkUri(content.linkUri())
		builder.setExtras(extras)

		// the dispatcher returns null once the content has been consumed
		return ReceiveContentDispatcher.dispatch(target as View, builder.build()) == null
	}

	companion object {
		private const val INTERFACE_NAME = "InputConnectionCompat"
	}
