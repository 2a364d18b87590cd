/*
 * Handles the result of a bolts Task for a HomeFragment, with the action code choosing the branch;
 * the value returned becomes the result of the task this continuation produces. The task result is
 * cast without checks, so each code expects its own type: a nullable String for code 0 and a
 * Bitmap for code 2. Code 0 turns a script reply into either a further script call or an overlay,
 * codes 1 and 3 back up the graph, code 2 shares a rendered graph image as a PNG, and every other
 * code hides the spinner.
 */
package app.graph

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.core.content.FileProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.fragments.HomeFragment
import bolts.Continuation
import bolts.Task
import app.install.ActivityUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.internal.closeQuietly

class HomeFragmentContinuation<T>(@JvmField val fragment: HomeFragment, @JvmField val action: Int) : Continuation<T, Any?> {

    override fun then(task: Task<T>): Any? {
        return when (action) {
            0 -> {
                val result: Unit?
                if ((task.result as String?) == "false") {
                    val view = fragment.inputWebView
                    if (view != null) {
                        view.evaluateJavascript("getCurrentlySelectedLatexAndIndex();", WebViewValueCallback(fragment, 2))
                        result = Unit
                    } else {
                        result = null
                    }
                } else {
                    Toast.makeText(fragment.context, 2131886833, Toast.LENGTH_SHORT).show()
                    fragment.displayBrowserOverlay(true)
                    result = Unit
                }
                result
            }
            1 -> {
                // shouldBackup is set before backupGraph runs. The incoming task is returned as a
                // plain value and is not unwrapped, so the next continuation receives the Task
                // object as its result.
                fragment.shouldBackup = true
                fragment.backupGraph()
                fragment.shareSourcePage = "graphingCalculatorSolution"
                task
            }
            2 -> {
                // Write the graph image to the cache and offer it through the share sheet.
                val bitmap = task.result as Bitmap
                val stream = ByteArrayOutputStream()
                // PNG is lossless, so the quality argument 90 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream)
                // The name uses the pattern yyyyMMdd_HHmmss with Locale.US, which keeps the digits
                // ASCII. Two shares within the same second produce the same name; createNewFile
                // then leaves the existing file in place, and FileOutputStream overwrites it.
                val timestamp = SimpleDateFormat("yyyyMMdd'_'HHmmss", Locale.US).format(Date())
                val context = fragment.context
                val file: File?
                if (context != null) {
                    // The first external cache dir is used. A failed write is only recorded and
                    // printed; the File object is kept, so sharing still goes ahead with whatever
                    // was written.
                    file = File(context.externalCacheDirs[0], timestamp + ".png")
                    try {
                        file.createNewFile()
                        val output = FileOutputStream(file)
                        output.write(stream.toByteArray())
                        output.close()
                        // Passing false as ownerOnly makes the file readable by everyone, not only
                        // the owner.
                        file.setReadable(true, false)
                    } catch (e: IOException) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        e.printStackTrace()
                    }
                } else {
                    file = null
                }
                val activity = ActivityUtils.findActivity(fragment)
                if (activity != null && file != null) {
                    // The authority is the package name plus ".fileprovider", and FileProvider
                    // requires it to match the provider the app declares.
                    val authority = activity.packageName + ".fileprovider"
                    val uri: Uri
                    if ("Huawei".equals(Build.MANUFACTURER, ignoreCase = true)) {
                        uri = try {
                            FileProvider.getUriForFile(activity, authority, file)
                        } catch (e: IllegalArgumentException) {
                            // Some devices reject external cache paths, so serve a copy from the internal cache.
                            val cacheFile = File(activity.cacheDir, file.name)
                            var input: FileInputStream? = null
                            var output: FileOutputStream? = null
                            // Both streams are closed quietly in finally, whether or not the copy
                            // succeeds. An exception from the copy or from the second
                            // getUriForFile is not caught here, so it escapes the continuation.
                            try {
                                input = FileInputStream(file)
                                output = FileOutputStream(cacheFile)
                                input.copyTo(output)
                                FileProvider.getUriForFile(activity, authority, cacheFile)
                            } finally {
                                if (input != null) {
                                    input.closeQuietly()
                                }
                                if (output != null) {
                                    output.closeQuietly()
                                }
                            }
                        }
                    } else {
                        uri = FileProvider.getUriForFile(activity, authority, file)
                    }
                    val intent = Intent()
                    intent.action = "android.intent.action.SEND"
                    intent.putExtra("android.intent.extra.STREAM", uri)
                    intent.putExtra("android.intent.extra.TEXT", "")
                    intent.type = "image/png"
                    intent.addFlags(1)
                    // The chooser wraps the SEND intent, so the user picks a target app each time.
                    val chooser = Intent.createChooser(intent, fragment.getString(2131886926))
                    var resolveInfos: List<ResolveInfo>? = null
                    // API 33 added the ResolveInfoFlags overload of queryIntentActivities. Newer
                    // devices use that overload and older ones use the int form, both with the
                    // same flag value.
                    if (Build.VERSION.SDK_INT >= 33) {
                        val currentActivity = ActivityUtils.findActivity(fragment)
                        if (currentActivity != null) {
                            val packageManager = currentActivity.packageManager
                            if (packageManager != null) {
                                resolveInfos = packageManager.queryIntentActivities(chooser, PackageManager.ResolveInfoFlags.of(65536L))
                            }
                        }
                    } else {
                        val currentActivity = ActivityUtils.findActivity(fragment)
                        if (currentActivity != null) {
                            val packageManager = currentActivity.packageManager
                            if (packageManager != null) {
                                resolveInfos = packageManager.queryIntentActivities(chooser, 65536)
                            }
                        }
                    }
                    if (resolveInfos != null) {
                        // Every activity found for the chooser gets a grant on the URI. If the
                        // query returns null, nothing is granted, but the chooser still starts.
                        for (info in resolveInfos) {
                            val packageName = info.activityInfo.packageName
                            ActivityUtils.findActivity(fragment)?.grantUriPermission(packageName, uri, 1)
                        }
                    }
                    // Nothing is started when the fragment has no context or no activity; the
                    // branch still returns Unit.
                    fragment.startActivity(chooser)
                }
                Unit
            }
            3 -> {
                fragment.backupGraph()
                // After the backup, this branch returns a completed Task with a null result rather
                // than Unit.
                Task.forResult(null)
            }
            else -> {
                fragment.hideSpinner()
                Unit
            }
        }
    }
}
