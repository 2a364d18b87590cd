/*
 * Sends feedback email through whichever mail apps the system reports, and shares notebook
 * problems as plain-text links through the system chooser. shareFeedback builds one explicit
 * intent per mail app, attaches a file through getShareUri when one is given, and starts it
 * directly or through a chooser. The first shareNotes overload turns stored urls into server links
 * for graph notes and passes them to the second, which logs each problem, picks its link or solver
 * link and opens the share chooser.
 */
package com.dralaro.symbolablibrary.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LabeledIntent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.webkit.WebSettings
import androidx.core.content.FileProvider
import com.dralaro.symbolablibrary.R
import com.dralaro.symbolablibrary.interfaces.IApplication
import com.dralaro.symbolablibrary.networking.INetworkClient.NoteSavedFrom
import com.dralaro.symbolablibrary.networking.LogActivityTypes
import com.dralaro.symbolablibrary.ui.ApplicationBase
import java.io.File
import java.util.Locale

object ShareUtils {

    /**
     * Example: manufacturer "maker" with model "maker one" gives "Maker One"; with model "M1" it
     * gives "Maker M1", where only the manufacturer is capitalized. The prefix check is
     * case-sensitive.
     */
    val deviceName: String
        get() {
            val manufacturer = android.os.Build.MANUFACTURER
            val model = android.os.Build.MODEL
            return if (model.startsWith(manufacturer)) {
                capitalizeWords(model)
            } else capitalizeWords(manufacturer) + " " + model
        }

    fun shareFeedback(context: Context, shareFile: File?, application: ApplicationBase, solverQuery: String?) {
        val attachmentUri = ArrayList<Uri>()
        if (shareFile != null) {
            attachmentUri.add(getShareUri(context, shareFile))
        }

        // This mailto intent only asks the package manager which apps handle email; each launched
        // intent below is a SEND or SEND_MULTIPLE aimed at one of those apps.
        val emailTo = Intent(
            Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", context.getString(com.dralaro.symbolablibrary.R.string.eqsquest_email_address), null
            )
        )
        emailTo.putExtra(Intent.EXTRA_SUBJECT, context.getString(com.dralaro.symbolablibrary.R.string.feedback_email_subject))

        val emailActivities = context.packageManager.queryIntentActivities(emailTo, 0)
        val intents = ArrayList<LabeledIntent>()

        // get webview portion of user agent
        val userAgent = WebSettings.getDefaultUserAgent(context)
        val webViewVersion: String
        val uAgntVRegex = Regex("""Chrome/\d+\.\d+\.\d+\.\d+""")
        val uAgntVMatcher = uAgntVRegex.find(userAgent)
        webViewVersion = uAgntVMatcher?.groups?.get(0)?.value ?: ""

        val queryText = if (solverQuery.isNullOrBlank()) "" else "\nQuery: $solverQuery"

        val userId = if (application.userAccountModel.isLoggedIn) "\nUserId: ${application.userAccountModel.connectedId}" else ""

        var activePage = ""

        // Locale.US keeps the build and SDK numbers in ASCII digits whatever the device locale;
        // the header reads name v version (build) [language]: followed by device, WebView and
        // installation lines.
        val body = String.format(
            Locale.US,
            "%s v%s (%d) [%s]:\nDevice: %s, OS: %s (%d)\nWebView: %s\nInstallation ID: %s%s%s%s\n",
            application.appName,
            application.appVersion,
            application.appBuild.toInt(),
            application.language.getSelectedLanguage(context),
            deviceName,
            Build.VERSION.RELEASE,
            Build.VERSION.SDK_INT,
            webViewVersion,
            application.installationId,
            queryText,
            userId,
            activePage
        )

        // Send an Email, and if an attachment exists, attach it.
        var fbIntent: Intent? = null

        // Each mail app gets its own explicit intent; fbIntent ends as the last one built, which
        // is the only one when exactly one app answered.
        for (app in emailActivities) {
            val intent = Intent()
            val packageName = app.activityInfo.packageName
            val className = app.activityInfo.name
            intent.component = ComponentName(packageName, className)
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(context.getString(com.dralaro.symbolablibrary.R.string.eqsquest_email_address)))
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(com.dralaro.symbolablibrary.R.string.feedback_email_subject))
            intent.putExtra(Intent.EXTRA_TEXT, body)
            if (shareFile != null) {
                intent.action = Intent.ACTION_SEND_MULTIPLE
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentUri)

                // Assignment replaces any earlier flags and lets the receiving mail app read the
                // attachment URI.
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            } else {
                intent.action = Intent.ACTION_SEND
            }
            fbIntent = intent
            intents.add(LabeledIntent(intent, app.activityInfo.packageName, app.loadLabel(context.packageManager), app.icon))
        }

        // With no mail app nothing is launched; with exactly one, its intent starts directly
        // without a chooser.
        if (intents.size == 1) {
            context.startActivity(fbIntent)
        } else if (intents.size > 0) {
            val stringId = if (shareFile == null)
                com.dralaro.symbolablibrary.R.string.intent_send_feedback
            else
                com.dralaro.symbolablibrary.R.string.intent_send_screenshot_feedback

            // The last intent becomes the chooser target and the rest go in as initial intents, so
            // each mail app is listed once.
            val chooser = Intent.createChooser(intents.removeAt(intents.size - 1), context.getString(stringId))
            val labeledIntents = intents.toTypedArray()
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, labeledIntents)
            context.startActivity(chooser)
        }
    }

    /**
     * Uppercases the first letter after each whitespace and leaves everything else unchanged; a
     * non-letter does not end the wait, so "ab-c de" gives "Ab-c De" and "1st gen" gives "1St
     * Gen".
     */
    fun capitalizeWords(str: String): String {
        if (TextUtils.isEmpty(str)) {
            return str
        }
        var capitalizeNext = true
        val phrase = StringBuilder()
        for (c in str.toCharArray()) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c))
                capitalizeNext = false
                continue
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true
            }
            phrase.append(c)
        }

        return phrase.toString()
    }

    /**
     * From Android N on, a content URI from the FileProvider with authority
     * packageName.fileprovider is used in place of a file URI; that provider's paths must cover
     * the file.
     */
    fun getShareUri(context: Context, shareFile: File): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", shareFile)
        } else {
            Uri.fromFile(shareFile)
        }
    }

    /**
     * Open the system share intent with notes, each by its own link: a graph note's url on the
     * server, any other note's solver link. urls and savedFroms pair with the values by position.
     */
    fun shareNotes(activity: Activity?, problemsToShare: List<String>, urls: List<String?>, savedFroms: List<String>) {
        // Example: a graphing-calculator note with url "/g/1" links to the server url followed by
        // "/g/1"; any other note, a null url or a missing savedFroms entry gives null, which falls
        // back to the solver link.
        val server = (activity?.application as? IApplication)?.server?.url
        val links = urls.mapIndexed { i, url ->
            url?.takeIf { savedFroms.getOrNull(i) == NoteSavedFrom.GraphingCalculator.label }?.let { server + it }
        }
        shareNotes(problemsToShare, true, activity, links)
    }

    /**
     * Open the system share intent with solutions; a problem with a link in links is shared by it
     * instead of its solver link.
     */
    fun shareNotes(problemsToShare: List<String>, withText: Boolean, activity: Activity?, links: List<String?> = emptyList()) {
        if (activity == null) {
            return
        }
        val leadIn = if (problemsToShare.isNotEmpty()) activity.getString(R.string.solutions_share_preamble) else ""
        // Each problem is logged as a ShareNote event when a network client exists, then turned
        // into its link (or its encoded solver link), one per line.
        var shareText = leadIn + problemsToShare.withIndex().joinToString("\n") { (index, it) ->
            val application = activity.application as? IApplication

            val client = application?.networkClient
            if (client != null) {
                client.logActivity(LogActivityTypes.Notebook, "ShareNote", "", it)
            }

            val encoded = Encoder.encodeForUrl(it)
            // A links entry wins by position; a missing or null entry falls back to the solver URL
            // built from the encoded problem.
            links.getOrNull(index) ?: activity.getString(R.string.solver_share_url, encoded)
        }

        // Example with two problems and withText: preamble, link one, newline, link two, newline,
        // then the share text; with no problems only the share text remains.
        if (withText) {
            if (problemsToShare.isNotEmpty()) shareText += "\n"
            shareText += activity.getString(R.string.graphing_calculator_share_text)
        }

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            this.type = "text/plain"
            this.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            this.putExtra(Intent.EXTRA_SUBJECT, "Plotwise Grapher")
            this.putExtra(Intent.EXTRA_TEXT, shareText)
        }

        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_notes)))
    }
}
