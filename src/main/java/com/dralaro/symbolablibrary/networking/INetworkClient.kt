/*
 * Declares the backend contract for accounts, subscriptions, notes, solutions, logging, feedback
 * and config. Results come back in two ways: as Bolts Task values, or through the nested callback
 * interfaces passed in as parameters. Several operations exist in both forms, such as login,
 * registerUser and validateReceipt. The nested enums give the fixed choices some calls take or
 * return, such as note save outcomes and note sources.
 */
package com.dralaro.symbolablibrary.networking

import com.dralaro.symbolablibrary.models.IUserAccountModel
import com.dralaro.symbolablibrary.models.NoteWeb
import com.dralaro.symbolablibrary.models.userdata.UserData
import java.io.ByteArrayOutputStream
import java.util.List
import java.util.Set
import org.json.JSONException
import bolts.Task

/**
 * Interface for querying backend services.
 */
interface INetworkClient {
    fun refreshToken()

    fun fetchSubscriptionStatus(): Task<Any>

    /**
     * Takes a StatusCallback instead of returning a Task; subscriptionType is passed alongside the
     * separate packageName string.
     */
    fun validateSubscription(
            userToken: String,
            isExistingToken: Boolean,
            orderToken: String,
            packageName: String,
            callback: StatusCallback,
            foundSubscriptionId: String,
            subscriptionToken: String,
            signature: String,
            subscriptionType: AndroidSubscriptionType
    )

    fun deleteAccount(): Task<Void>
    fun updatePassword(token: String, password: String, newPassword: String, status: RegistrationCallback)
    fun forgotPassword(username: String, testToken: String, status: SuccessCallback)
    /**
     * Overloaded further down by login(token, ResultCallback); this form takes credentials and a
     * SuccessCallback.
     */
    fun login(username: String, password: String, loadUserInfo: Boolean, success: SuccessCallback)
    /**
     * Overloaded by registerUser(username, password, region), which returns a Task instead of
     * using a callback.
     */
    fun registerUser(username: String, password: String, ref: String, status: RegistrationCallback, isNewAccount: Boolean)
    /**
     * Overloaded by validateReceipt(token), which returns a Task.
     */
    fun validateReceipt(receipt: String, referer: String, status: JsonCallback)
    fun resetPassword(email: String, password: String, confirmPassword: String): Task<Any>

    interface SuccessCallback
    {
        fun onSuccess()
        fun onFailure()
    }

    /**
     * Used to receive status information from the server
     */
    interface RegistrationCallback {
        /**
         * loginType is the only nullable argument, so implementations must accept a missing login
         * type.
         */
        fun onRegistered(email: String, signup_token: String, loginType: IUserAccountModel.LoginType?, registrationFunnelEvent: RegistrationFunnelEvents)

        /**
         * @param message A human-readable status message from the server
         */
        fun onMessage(message: String)

        /**
         * @param errorCode A numeric error code returned in the JSON result
         */
        fun onErrorCode(errorCode: Int)
    }

    /**
     * Shared by callers that need parsing, checking or counting results; each method handles one
     * kind of reply.
     */
    interface JsonCallback {
        @Throws(JSONException::class)
        fun onParsed(result: String)

        fun onChecked(success: Boolean, message: String)

        fun onCounted(isSubscribed: Boolean, limit: Int)
    }

    /**
     * when is a hard Kotlin keyword and must be quoted with backticks; where is only a soft
     * keyword, quoted here the same way.
     */
    fun logRegistrationEvent(
            registrationFunnelEvent: RegistrationFunnelEvents,
            notes: List<String>,
            signupToken: String,
            `when`: String,
            `where`: String,
            operatingSystemVersion: String,
            deviceInfo: String
    )

    /**
     * The field is chosen by a UserField constant, whose path may be dotted, such as
     * settings.steps.
     */
    fun updateUserField(field: UserField, value: String): Task<Any>

    fun fetchAccount(): Task<Any>

    /**
     * The no-argument Exception constructor means instances carry no message or cause.
     */
    class NetworkException : Exception()

    class numberLineResult

    class StepsMetadata

    class SolutionMetadata

    abstract class SuggestionResponse

    class PreviewResponse
    {
    }

    /**
     * The label differs from the constant name only for GraphingCalculator, whose label is
     * "Graphing Calculator" with a space.
     */
    enum class NoteSavedFrom(val label: String)
    {
        Solutions("Solutions"),
        Practice("Practice"),
        GraphingCalculator("Graphing Calculator")
    }

    /**
     * Unlike most calls here, this one takes a Kotlin function type instead of a callback
     * interface.
     */
    fun fetchNoteSolutions(noteId: String, callback: (Boolean, Boolean, PreviewResponse) -> Unit)

    fun requestStatus(id: String, callback: (Boolean, Boolean) -> Unit)

    fun fetchPreview(id: String): Task<String>

    /**
     * type takes one of the LogActivityTypes categories; the other arguments are passed as plain
     * values.
     */
    fun logActivity(type: LogActivityTypes, action: String, query: String, source: String, solutionId: Long, auto: Boolean, translated: Boolean)
    fun submitFeedback(title: String, feedback: String, email: String, graphImage: String, details: String, success: RegistrationCallback, share: Boolean)

    fun reportUsage(search: String, query: String, source: String, seconds: Long, auto: Boolean)

    fun sendSearchLog(id: String, succeeded: StatusCallback, didSearch: Boolean, searchQuery: String)

    interface CompletionCallback
    {
        fun onDone()
    }

    fun loadSolution(solutionId: String, refresh: Boolean, callback: CompletionCallback)

    fun syncNotes(notesQuery: String, force: Boolean, callback: SuccessCallback)

    /**
     * id is nullable here, unlike the ids taken by the other note calls.
     */
    fun updateNote(id: String?, isNew: Boolean, notesContent: String, callback: RegistrationCallback)

    fun loadNotes(noteList: NotesCallback)

    interface NotesCallback
    {
        fun onSuccess()
        fun onNotes(autoNotes: Array<NoteWeb>)

    }

    fun deleteNote(denoted: String)

    fun loadUserData(userDataCallback: UserDataCallback)

    interface UserDataCallback
    {
        fun onUserLoaded(userData: UserData)
        fun onEmpty()
    }

    interface BooleanCallback
    {
        fun onResult(result: Boolean)
    }

    fun checkSession(callback: BooleanCallback)

    fun registerUser(username: String, password: String, region: String): Task<Any>

    /**
     * All three sets are nullable, so implementations must handle a missing set as well as an
     * empty one.
     */
    fun filterNotes(noteFilter: String, flags: Set<String>?, referrers: Set<String>?, noteQuery: Set<String>?): Task<Any>

    interface StatusCallback
    {
        fun onStatusCode(succeeded: Boolean, statusCode: Int)

        fun onStatusMessage(statusMessage: String)
    }

    fun login(token: String, successCallback: ResultCallback)

    /**
     * Outcome of saveNotes; UpgradeRequired is kept apart from Failed so callers can treat the two
     * differently.
     */
    enum class SaveNoteResult
    {
        Failed,
        UpgradeRequired,
        Succeeded
    }

    fun validateReceipt(token: String): Task<Any>

    fun saveNotes(ids: List<String>): Task<SaveNoteResult>

    interface SubmissionCallback
    {
        fun onResult(error: String, message: String, code: Int)
        fun onError(error: String, message: String, details: String)
        fun onDone()
    }

    /**
     * The image arrives as a ByteArrayOutputStream, and token is a Long, unlike the String tokens
     * used elsewhere.
     */
    fun uploadImage(encodeImage: ByteArrayOutputStream, key: String, token: Long, callback: SubmissionCallback)

    fun fetchSolutionText(timeout: String, language: String): Task<String>

    fun fetchConfig(): Task<Any>

    /**
     * onCode takes an Int even though its parameter is named success.
     */
    interface ResultCallback
    {
        fun onCode(success: Int)

        fun onFailed(message: String)

        fun onSucceeded(message: String)
    }
}
