// Library code merged into CropUtils.kt (AppAuth, Koin, DataStore, cropper helpers), moved here
// unchanged: the app calls none of it and the served libraries hold it. Kept out of the build.
import android.content.ComponentCallbacks
import android.content.Context
import android.net.Uri
import android.text.InputFilter
import android.text.TextUtils
import android.text.method.TransformationMethod
import android.util.Log
import androidx.core.content.FileProvider
import app.auth.AuthManagementRequest
import app.auth.AuthorizationRequests
import app.auth.LogoutRequest
import app.coroutines.CoroutineScopes
import app.coroutines.IoDispatchers
import app.coroutines.ScopeJob
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.Koin
import app.dispatch.DiscoveryDocumentParser
import app.io.StreamUtils
import app.json.CrashlyticsLogger
import app.storage.DataCorruptionHandler
import app.store.DataStoreDelegate
import app.store.NoOpContextFunction
import app.util.CropperAuthority
import com.google.android.material.search.g
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.Serializable
import java.nio.file.Paths
import java.nio.file.attribute.FileAttribute
import java.util.LinkedHashSet
import org.json.JSONObject
    abstract fun applyFilters(filters: Array<out InputFilter?>?): Array<out InputFilter?>?

    abstract fun readFloat(target: Any): Float

    abstract fun isActive(): Boolean

    abstract fun setActive(active: Boolean)

    abstract fun setSelected(selected: Boolean)

    abstract fun setValue(target: Any, value: Float)

    abstract fun applyTransformation(method: TransformationMethod?): TransformationMethod?
        @JvmStatic
        fun appendQueryParam(builder: Uri.Builder, name: String, value: Any?) {
            // A null value adds nothing, so the URI gets no such parameter rather than one holding
            // the text null; any other value is appended by its toString() and percent-encoded by
            // the builder, e.g. state with 42 adds state=42.
            if (value == null || value.toString() == null) {
                return
            }
            builder.appendQueryParameter(name, value.toString())
        }

        @JvmStatic
        fun toHexString(input: ByteArray): String {
            // Each byte becomes exactly two lowercase hex digits, so the builder is sized to twice
            // the input; negative bytes print as their unsigned value, e.g. bytes 10 and -1 give
            // 0aff.
            val sb = StringBuilder(input.size * 2)
            for (byte in input) {
                sb.append("%02x".format(byte))
            }
            return sb.toString()
        }

        @JvmStatic
        fun checkArgument(errorMessage: String, condition: Boolean) {
            // The message comes before the condition, the reverse of Kotlin's require; a false
            // condition throws IllegalArgumentException with errorMessage as its text.
            if (!condition) {
                throw IllegalArgumentException(errorMessage)
            }
        }

        @JvmStatic
        fun requireNonEmpty(paramValue: String?, paramName: String) {
            // The null check runs first, so null fails with NullPointerException and only an empty
            // string reaches checkArgument, which throws IllegalArgumentException whose message is
            // just paramName.
            checkNotNull(paramValue, paramName)
            checkArgument(paramName, !TextUtils.isEmpty(paramValue))
        }

        @JvmStatic
        fun checkNotNull(value: Any?, message: String) {
            if (value == null) {
                throw NullPointerException(message)
            }
        }


        @JvmStatic
        fun toLongArray(obj: Serializable?): LongArray? {
            // An IntArray is widened element by element into a new LongArray, e.g. [1, -2] becomes
            // [1L, -2L]; a LongArray comes back as the same instance, and null or any other
            // Serializable gives null.
            if (obj is IntArray) {
                val src = obj as IntArray
                val dst = LongArray(src.size)
                var i = 0
                val len = src.size
                while (i < len) {
                    dst[i] = src[i].toLong()
                    i++
                }
                return dst
            }
            if (obj is LongArray) {
                return obj as LongArray
            }
            return null
        }

        @JvmStatic
        fun rethrowFatal(t: Throwable) {
            // Only these three kinds of Error are rethrown; any other throwable returns normally,
            // so a catch block can call this first and then handle what it caught.
            if (t is VirtualMachineError) {
                throw t
            }
            if (t is ThreadDeath) {
                throw t
            }
            if (t is LinkageError) {
                throw t
            }
        }

        @JvmStatic
        val koinApplication: Koin
            get() {
                // The global context is looked up on every read; before Koin is started this
                // throws IllegalStateException instead of returning null.
                val application = GlobalContext.getOrNull()
                if (application == null) {
                    throw IllegalStateException("KoinApplication has not been started")
                }
                return application
            }

        @JvmStatic
        val ComponentCallbacks.koinOf: Koin
            get() {
                // A KoinComponent answers with its own getKoin(); any other component uses the
                // global container and so throws the same way when Koin is not started.
                return if (this is KoinComponent) {
                    getKoin()
                } else {
                    koinApplication
                }
            }

        @JvmStatic
        fun getCropUri(context: Context, file: File): Uri {
            // FileProvider.getUriForFile throws when no provider declares this authority or the
            // file lies outside its configured paths; the error is only logged before the next
            // attempt.
            val authority = CropperAuthority.authorityFor(context.packageName, ".cropper.fileprovider")
            try {
                return FileProvider.getUriForFile(context, authority, file)
            } catch (e: Exception) {
                Log.e("AIC", e.message.toString())
            }

            // Fallback: copy file to cache (N+ devices bug)
            try {
                Log.w("AIC", "ANR Risk -- Copying the file the location cache to avoid 'external-files-path' bug for N+ devices")
                // The copy into CROP_LIB_CACHE runs on the calling thread, so a large file blocks
                // that thread for the whole copy before the copy's content URI is returned.
                val cacheDir = File(context.cacheDir, "CROP_LIB_CACHE")
                val dest = File(cacheDir, file.name)
                var fis: FileInputStream? = null
                var fos: FileOutputStream? = null
                try {
                    fis = FileInputStream(file)
                    fos = FileOutputStream(dest)
                    StreamUtils.copy(fis, fos)
                    return FileProvider.getUriForFile(context, authority, dest)
                } catch (e: Exception) {
                    Log.e("AIC", e.message.toString())
                    val filesPath = "content://$authority/files/my_images/"
                    if (Build.VERSION.SDK_INT >= 26) {
                        g.w(Paths.get(filesPath), emptyArray<FileAttribute<*>>())
                    } else {
                        val dir = File(filesPath)
                        if (!dir.exists()) {
                            dir.mkdirs()
                        }
                    }
                    return Uri.parse(filesPath + file.name)
                } finally {
                    fis?.close()
                    fos?.close()
                }
            } catch (e: Exception) {
                // Reached when an exception escapes the copy branch, from its inner catch or from
                // closing a stream; it is logged and the later attempts run.
                Log.e("AIC", e.message.toString())
            }

            // Next fallback: external cache dir (below API 29)
            if (Build.VERSION.SDK_INT < 29) {
                // Below API 29 the file's absolute path is appended under the external cache
                // directory, e.g. /data/x.jpg becomes <externalCache>/data/x.jpg; a null
                // externalCacheDir skips to the plain file URI.
                val externalDir = context.externalCacheDir
                if (externalDir != null) {
                    try {
                        return Uri.fromFile(File(externalDir.path, file.absolutePath))
                    } catch (e: Exception) {
                        Log.e("AIC", e.message.toString())
                    }
                }
            }

            // Final fallback
            return Uri.fromFile(file)
        }

        @JvmStatic
        fun joinScopes(scopes: MutableList<String>?): String? {
            // A null or empty list gives null; entries are deduplicated in first-seen order, so
            // openid, email, openid join to "openid email", and an empty entry throws
            // IllegalArgumentException.
            if (scopes == null) {
                return null
            }
            val set = LinkedHashSet<String>()
            for (scope in scopes) {
                checkArgument("individual scopes cannot be null or empty", !TextUtils.isEmpty(scope))
                set.add(scope)
            }
            return if (set.isEmpty()) null else TextUtils.join(" ", set)
        }


        @JvmStatic
        fun createDataStore(
            name: String,
            corruptionHandler: DataCorruptionHandler?
        ): DataStoreDelegate {
            // A new scope is built on every call, so each delegate gets its own job on the IO
            // dispatcher rather than sharing one.
            val scope = CoroutineScopes.scopeOf(
                ScopeJob(null) + IoDispatchers.io
            )
            return DataStoreDelegate(name, corruptionHandler, NoOpContextFunction.INSTANCE, scope)
        }


        @JvmStatic
        fun parseAuthorizationRequest(json: String, type: String): AuthManagementRequest {
            // Malformed json throws JSONException before type is looked at; type must equal
            // authorization or end_session exactly, and any other value throws
            // IllegalArgumentException.
            val root = JSONObject(json)
            return if ("authorization" == type) {
                AuthorizationRequests.fromJson(root)
            } else if ("end_session" == type) {
                // getJSONObject throws JSONException when configuration is missing, so an
                // end-session request needs it; the remaining fields are read through the opt
                // helpers.
                LogoutRequest(
                    DiscoveryDocumentParser.fromJson(root.getJSONObject("configuration")),
                    CrashlyticsLogger.optString(root, "id_token_hint"),
                    CrashlyticsLogger.optUri(root, "post_logout_redirect_uri"),
                    CrashlyticsLogger.optString(root, "state"),
                    CrashlyticsLogger.optString(root, "ui_locales"),
                    CrashlyticsLogger.optMap(root, "additionalParameters")
                )
            } else {
                throw IllegalArgumentException("No AuthorizationManagementRequest found matching to this json schema")
            }
        }
