package app.install

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.dralaro.symbolablibrary.R

/**
 * Finds the activity behind a screen object and shows the app's message and confirmation dialogs.
 */
object ActivityUtils {

    /**
     * The activity behind a Fragment, Activity, View, Dialog or Context, or null when there is none
     * or it is finishing or destroyed.
     */
    fun findActivity(owner: Any?): Activity? {
        // A detached Fragment has no activity; that null is neither an Activity nor a wrapper, so
        // the loop is skipped and null is returned.
        var context: Any? = when (owner) {
            is Fragment -> owner.activity
            is Dialog -> owner.ownerActivity ?: owner.context
            is View -> owner.context
            else -> owner
        }
        // Views and dialogs may hold a themed wrapper around the activity.
        while (context !is Activity && context is ContextWrapper) {
            // Unwraps until an Activity appears or the context is no wrapper, such as an
            // application context. That context then fails the cast and gives null.
            context = context.baseContext
        }
        val activity = context as? Activity ?: return null
        // A finishing or destroyed activity can no longer host a dialog window, so callers get
        // null rather than a stale activity.
        return if (activity.isFinishing || activity.isDestroyed) null else activity
    }

    /**
     * Shows message with an OK button. An error without a title of its own is titled "Error".
     * onDismiss runs however the dialog closes.
     */
    fun showMessage(
        activity: Activity,
        message: CharSequence,
        isError: Boolean = false,
        cancelable: Boolean = true,
        onDismiss: (() -> Any?)? = null,
        title: CharSequence? = null,
    ) {
        val builder = AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(android.R.string.ok, null)
        (title ?: if (isError) activity.getString(R.string.error) else null)?.let { builder.setTitle(it) }
        // The dismiss listener fires for the OK button and for a cancel by back press or outside
        // touch, so onDismiss covers every way out.
        if (onDismiss != null) builder.setOnDismissListener { onDismiss() }
        // Network tasks call this from their background threads; a dialog is made on the UI thread.
        activity.runOnUiThread { builder.show() }
    }

    /**
     * Asks the user to confirm. The neutral button is shown only when it has a label; each
     * callback runs after its button is pressed.
     */
    fun showConfirmation(
        activity: Activity,
        message: CharSequence,
        positive: CharSequence,
        negative: Int = android.R.string.cancel,
        onConfirm: (() -> Any?)? = null,
        onCancel: (() -> Any?)? = null,
        neutral: CharSequence? = null,
        onNeutral: (() -> Any?)? = null,
        title: CharSequence? = null,
    ) {
        val builder = AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(positive) { _, _ -> onConfirm?.invoke() }
            .setNegativeButton(negative) { _, _ -> onCancel?.invoke() }
        // Without a label no neutral button is added, and onNeutral is never called.
        if (neutral != null) builder.setNeutralButton(neutral) { _, _ -> onNeutral?.invoke() }
        if (title != null) builder.setTitle(title)
        // Unlike showMessage, this shows directly, so it must be called on the UI thread.
        builder.show()
    }
}
