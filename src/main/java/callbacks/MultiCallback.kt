package callbacks

import app.dispatch.DiscoveryDocumentParser

import viewcompat.ClipContentBuilder
import viewcompat.ContentBuilder
import viewcompat.ReceiveContentDispatcher

import listeners.MenuChangeListener

import app.network.tasks.PanEvent

import android.content.ClipData
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

import app.login.ui.ProgressBarRunnable

import com.canhub.cropper.CropImageActivity
import com.facebook.GraphRequest
import com.facebook.GraphResponse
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
import com.dralaro.symbolablibrary.models.IUserAccountModel
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import com.dralaro.symbolablibrary.ui.activities.settings.AccountDetailsActivity
import com.dralaro.symbolablibrary.ui.views.Server

import app.accountsettings.AppUserLoader
import app.accountsettings.AvatarUpdateTask
import app.AppContextProvider
import cropper.CropResultBase

import compat.PayloadHolder

import tasks.TaskSource

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ScheduledExecutorService

import kotlin.text.Charsets

import okhttp3.Call
import okhttp3.EventListener
import okhttp3.internal.Util

import org.json.JSONObject

/**
 * One class serves many callback interfaces; kind selects the branch and target is cast to the
 * type that branch needs, so a wrong pairing fails with ClassCastException.
 */
class MultiCallback(private val kind: Int, private val target: Any) : GraphRequest.GraphJSONObjectCallback, ActivityResultCallback<Any>, LoginClient.OnCompletedListener, ImageRequest.Callback, SynchronizationGuard.CriticalSection<Any?>,
	MenuChangeListener, ComponentFactory<Any>, Deferred.DeferredHandler<Any>, Continuation<Any?, Any?>, SuccessContinuation<ConfigContainer, ConfigFetchHandler.FetchResponse>, Transformer<SessionEvent, ByteArray>, FileDownloadTask.Callback, EventListener.Factory {

	override fun create(componentContainer: ComponentContainer): Any = when (kind) {
		// For kind 10 the factory hands out the stored target itself rather than building a
		// component.
		10 -> target
		else -> RemoteConfigRegistrar.a(target as Qualified<ScheduledExecutorService>, componentContainer)
	}

	override fun onActivityResult(activityResult: Any) {
		val target = this.target
		when (kind) {
			2 -> {
				val result = activityResult as CropResultBase
				val activity = target as AccountDetailsActivity
				val error = result.error
				// A crop error is shown and no upload is started.
				if (error == null) {
					val uri = result.uri
					if (uri != null) {
						val contextProvider = activity.application as? AppContextProvider
						if (contextProvider != null) {
							// The progress bar is shown before decoding so the user sees activity
							// during the upload.
							activity.updateProgress.visibility = View.VISIBLE
							try {
								// ImageDecoder exists only from API 28; older systems use the
								// MediaStore call.
								val bitmap = if (Build.VERSION.SDK_INT >= 28) {
									val source = ImageDecoder.createSource(activity.contentResolver, uri)
									ImageDecoder.decodeBitmap(source)
								} else {
									MediaStore.Images.Media.getBitmap(activity.contentResolver, uri)
								}
								val stream = ByteArrayOutputStream()
								// Quality 100 keeps the highest JPEG quality before encoding as a
								// data URL.
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
								val dataUrl = "data:image/jpeg;base64," + Base64.encodeToString(stream.toByteArray(), 0)
								val base = contextProvider as ApplicationBase
								// The account cache is cleared so the next load fetches the new
								// avatar.
								base.userAccountModel.clearCache()
								val network = base.networkClient as NetworkClient
								val completionSource = TaskSource<Any>()
								// The upload runs on the network executor; its result arrives
								// through the completion source.
								PanEvent(network, dataUrl, -1, completionSource).executeOnExecutor(network.executors.network)
								val task = completionSource.task
								// The user is reloaded first, then the avatar view is updated with
								// the same data URL.
								task.continueWith(AppUserLoader(contextProvider, 0))
									.onSuccess(AvatarUpdateTask(activity, contextProvider, dataUrl))
							} catch (e: Exception) {
								// Decode, encode and start-up failures all surface as one error
								// dialog.
								activity.showError(e)
							}
						}
					}
				} else {
					activity.showError(error)
				}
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
		}
	}

	override fun onCompleted(jsonObject: JSONObject?, graphResponse: GraphResponse?) {
		val activity = target as LoginActivity2021
		// A null object means the graph request gave no user data, and no login is tried.
		if (jsonObject != null) {
			// The progress UI must be changed on the UI thread, since this callback may come on
			// another one.
			activity.runOnUiThread(ProgressBarRunnable(activity, 0))
			val api = (activity.app as ApplicationBase).networkClient
			val facebookObject = jsonObject.toString()
			val signInOnly = activity.signInOnly
			val reason = activity.loginReason
			val response = activity.loginOrSignupResponse
			val network = api as NetworkClient
			val params = HashMap<String, String>()
			params["facebookObj"] = facebookObject
			val server = Server.Production.url
			// The server takes the sign-in-only choice as "1" or "0".
			val signInOnlyParam = if (signInOnly) "1" else "0"
			network.performLogin(server + "/mobileFacebookAuth?lang=" + network.language + "&signInOnly=" + signInOnlyParam, params,
				response, IUserAccountModel.LoginType.Facebook, reason, false)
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
				val completionSource = target as TaskSource<Any>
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
}
