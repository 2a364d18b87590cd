/*
 * Handles two asynchronous results for account screens. onActivityResult decodes a cropped image,
 * re-encodes it as a JPEG data URL and chains an upload, a user reload and an avatar update.
 * onCompleted sends the login JSON to the server's auth endpoint through the network client. The
 * two paths share only the constructor's target, which each casts to the activity it expects.
 */
package callbacks

import app.network.tasks.AvatarUploadTask

import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.os.Build
import android.provider.MediaStore
import android.util.Base64
import android.view.View

import androidx.activity.result.ActivityResultCallback

import app.login.ui.ProgressBarRunnable

import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.dralaro.symbolablibrary.models.IUserAccountModel
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import com.dralaro.symbolablibrary.ui.activities.settings.AccountDetailsActivity
import com.dralaro.symbolablibrary.ui.views.Server

import app.accountsettings.AppUserLoader
import app.accountsettings.AvatarUpdateTask
import app.AppContextProvider
import com.canhub.cropper.CropImageView

import bolts.TaskCompletionSource

import java.io.ByteArrayOutputStream
import java.util.HashMap

import org.json.JSONObject

/**
 * One class serves many callback interfaces; kind selects the branch and target is cast to the
 * type that branch needs, so a wrong pairing fails with ClassCastException.
 * The app passes kind 1 (the Facebook me-request, from FacebookLoginCallback) and kind 2 (the
 * avatar crop result, from AccountDetailsActivity). The library interfaces and branches are kept
 * in MultiCallback.lib.kt; the gms-to-bolts bridge of its then() is toBoltsTask in
 * com.calculator.common.extensions.TaskExtensions.
 */
class MultiCallback(private val kind: Int, private val target: Any) : GraphRequest.GraphJSONObjectCallback, ActivityResultCallback<Any> {

	override fun onActivityResult(activityResult: Any) {
		val target = this.target
		when (kind) {
			// Any other kind is ignored by this method.
			2 -> {
				val result = activityResult as CropImageView.CropResult
				val activity = target as AccountDetailsActivity
				val error = result.error
				// A crop error skips the upload and goes straight to the activity's error handler.
				if (error == null) {
					val uri = result.uriContent
					if (uri != null) {
						// If the application isn't an AppContextProvider, nothing happens and the
						// progress indicator stays hidden.
						val contextProvider = activity.application as? AppContextProvider
						if (contextProvider != null) {
							activity.avatarProgress.visibility = View.VISIBLE
							try {
								// ImageDecoder exists only from API 28; older devices fall back to
								// the MediaStore call.
								val bitmap = if (Build.VERSION.SDK_INT >= 28) {
									val source = ImageDecoder.createSource(activity.contentResolver, uri)
									ImageDecoder.decodeBitmap(source)
								} else {
									MediaStore.Images.Media.getBitmap(activity.contentResolver, uri)
								}
								val stream = ByteArrayOutputStream()
								// Quality 100 keeps full JPEG quality, so the data URL can be
								// large.
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
								// Flag 0 is Base64.DEFAULT, which inserts line breaks into the
								// encoded text.
								val dataUrl = "data:image/jpeg;base64," + Base64.encodeToString(stream.toByteArray(), 0)
								val base = contextProvider as ApplicationBase
								// Done before the upload is queued; AppUserLoader runs only after
								// the upload succeeds.
								base.userAccountModel.clearCache()
								val network = base.networkClient as NetworkClient
								val completionSource = TaskCompletionSource<Any>()
								// The upload runs on the client's important executor and reports
								// through completionSource, whose task drives the chain below.
								AvatarUploadTask(network, dataUrl, -1, completionSource).executeOnExecutor(network.importantExecutor.executor)
								val task = completionSource.task
								// onSuccessTask runs AppUserLoader only on success; continueWith
								// runs AvatarUpdateTask whether the chain succeeded, failed or was
								// cancelled.
								task.onSuccessTask(AppUserLoader(contextProvider))
									.continueWith(AvatarUpdateTask(activity, contextProvider, dataUrl))
							} catch (e: Exception) {
								// Catches only decode, compress and queuing errors; failures
								// inside the chained tasks arrive later and never reach this
								// block.
								activity.handleError(e)
							}
						}
					}
				} else {
					activity.handleError(error)
				}
			}
		}
	}

	override fun onCompleted(jsonObject: JSONObject?, graphResponse: GraphResponse?) {
		val activity = target as LoginActivity2021
		// A null JSON object ends the callback with no UI change or error report.
		if (jsonObject != null) {
			activity.runOnUiThread(ProgressBarRunnable(activity, 0))
			val api = (activity.app as ApplicationBase).networkClient
			val facebookObject = jsonObject.toString()
			val signInOnly = activity.signInMode
			val reason = activity.reason
			val response = activity.loginOrSignupResponse
			val network = api as NetworkClient
			val params = HashMap<String, String>()
			params["facebookObj"] = facebookObject
			// The request always targets the Production server URL.
			val server = Server.Production.url
			// Sent as a digit, e.g. sign-in mode on gives signInOnly=1.
			val signInOnlyParam = if (signInOnly) "1" else "0"
			network.executeLogin(server + "/mobileFacebookAuth?lang=" + network.languageCode + "&signInOnly=" + signInOnlyParam, params,
				response, IUserAccountModel.LoginType.Facebook, reason, false)
		}
	}
}
