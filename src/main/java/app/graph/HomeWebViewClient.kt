/*
 * Watches a WebView for the HomeFragment. Load, HTTP and SSL errors are recorded to Crashlytics as
 * non-fatal exceptions, and links containing "/step-by-step" are intercepted instead of navigated.
 * An intercepted link's query is decoded and sent as a solution request on the network client's
 * important executor, and its result goes to ShareQueryContinuation. The fragment's
 * generateChoices flag lets only the first such tap start a request.
 */
package app.graph

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.install.ActivityUtils
import app.network.tasks.ServerRequestTask
import bolts.TaskCompletionSource
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.views.Server
import com.dralaro.symbolablibrary.utils.Encoder
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Locale

class HomeWebViewClient(
  private val pageName: String,
  private val fragment: HomeFragment
) : WebViewClient() {

  override fun onReceivedError(
    view: WebView?,
    request: WebResourceRequest,
    error: WebResourceError
  ) {
    super.onReceivedError(view, request, error)
    val errorCode = error.errorCode
    val description = error.description
    val url = request.url
    FirebaseCrashlytics.getInstance()
      .recordException(Exception("Failed to load $pageName page with error $errorCode, $description, URL: $url"))
  }

  override fun onReceivedHttpError(
    view: WebView,
    request: WebResourceRequest,
    errorResponse: WebResourceResponse
  ) {
    super.onReceivedHttpError(view, request, errorResponse)
    val statusCode = errorResponse.statusCode
    val reasonPhrase = errorResponse.reasonPhrase
    val url = request.url

    FirebaseCrashlytics.getInstance()
      .recordException(Exception("HTTP Error: $statusCode, $reasonPhrase, URL: $url"))
  }

  override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
    // The default WebViewClient handling cancels the load, so the SSL failure is recorded, not
    // bypassed.
    super.onReceivedSslError(view, handler, error)
    val primaryError = error.primaryError
    FirebaseCrashlytics.getInstance()
      .recordException(Exception("SSL Error: $primaryError, $error"))
  }

  override fun shouldOverrideUrlLoading(
    view: WebView,
    webResourceRequest: WebResourceRequest
  ): Boolean {
    val url: String = webResourceRequest.url.toString()
    if (url.contains("/step-by-step")) {
      var query = ""
      // Example: ".../step-by-step/x%5E2" splits into the host part and "x%5E2", and the last
      // piece becomes the query. dropLastWhile removes the empty piece left by a URL ending in
      // "/step-by-step/", so such a URL leaves the query at its initial value.
      val parts: Array<String> = Regex("/step-by-step/").split(url).dropLastWhile { it.isEmpty() }.toTypedArray()
      if (parts.size > 1) {
        query = parts[parts.size - 1]
      }
      try {
        // URLDecoder also turns "+" into a space: "x%2B1" becomes "x+1", but "x+1" becomes "x 1".
        query = URLDecoder.decode(query, "UTF-8")
      } catch (e: UnsupportedEncodingException) {
        e.printStackTrace()
        FirebaseCrashlytics.getInstance().recordException(e)
      }

      // The flag is set before the request and is not cleared here, so later taps only return true
      // until other code clears it.
      if (!fragment.generateChoices) {
        fragment.generateChoices = true
        val activity = ActivityUtils.findActivity(fragment)
        if (activity != null) {
          // Request the step-by-step solution for the tapped query
          val networkClient = GraphingCalculatorApp.instance.networkClient as NetworkClient
          val origin = fragment.shareSourcePage
          val choices = emptyList<String>()
          val choicesParam = "&choices=" + Encoder.encodeForUrl(choices.joinToString("\t"))
          // Locale.US keeps the formatting independent of the device locale. The query is
          // URL-encoded, while the language code and origin are inserted as they are.
          val solutionUrl = String.format(
            Locale.US,
            "%s/pub_api/solution?query=%s&language=%s&origin=%s%s",
            Server.Production.url,
            Encoder.encodeForUrl(query),
            networkClient.languageCode,
            origin,
            choicesParam
          )
          val taskSource = TaskCompletionSource<String>()
          ServerRequestTask(solutionUrl, networkClient, query, taskSource)
            .executeOnExecutor(networkClient.importantExecutor.executor)
          taskSource.task.continueWith(ShareQueryContinuation(fragment, activity, query, query))
        }
      }
      // Returning true stops the WebView from opening the link, even when no request was started.
      return true
    }
    return super.shouldOverrideUrlLoading(view, webResourceRequest)
  }
}
