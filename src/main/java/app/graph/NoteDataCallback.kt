package app.graph

import android.util.Log
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.symbolablibrary.models.INoteDataFinder

class NoteDataCallback(private val fragment: HomeFragment, private val request: Int) : INoteDataFinder.IFindDataResponse {

  /**
   * Called on failure: shows the message if a context exists, always logs a warning and hides the
   * spinner.
   */
  override fun onDataStatus(messageId: Int, isError: Boolean) {
    val context1 = fragment.context
    val message = context1?.getString(messageId)
    if (message != null) {
      fragment.showStatusMessage(isError, message)
    }
    val context2 = fragment.context
    // Without a context the log reads "Failed to get graphing info: and no context".
    val reason = context2?.getString(messageId) ?: "and no context"
    Log.w(fragment.logTag, "Failed to get graphing info: $reason")
    fragment.hideSpinner()
  }

  override fun onDataFound(data: String, topic: String) {
    // Answers may land on two threads at once; the check and the drawing go together.
    synchronized(fragment) {
      // An answer to an older request, arriving after a newer one was sent, is dropped.
      if (request != fragment.plotRequest) return
      // isLoaded is cleared before the new data is drawn.
      GraphingCalculatorApp.instance.isLoaded = false
      val currentlyDisplayedGraph = fragment.currentlyDisplayedGraph
      if (currentlyDisplayedGraph != null) {
        currentlyDisplayedGraph.updatePlottingInfo(data)
      }
      fragment.showSpinner()
      // data is placed directly in the script as a call argument, so it must already be a valid
      // script expression.
      val updateGraph = "updateGraph($data);"
      // Continuation 4 runs whether the script succeeds or fails.
      fragment.evaluateJavascriptWithCallback(fragment.graphWebView, updateGraph).continueWith(HomeFragmentContinuation(fragment, 4))
    }
  }
}
