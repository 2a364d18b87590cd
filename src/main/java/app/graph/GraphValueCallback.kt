/*
 * Receives the string result of a web view script evaluation and routes it by kind. Kinds 0 and 1
 * pass share or save JSON to the displayed graph's collectGraphJson along with the given
 * collected-JSON callback, and report a null result as a share or save error. Kind 2 completes a
 * TaskCompletionSource with the value, even when it is null. The kind decides how callbackArg is
 * cast, so a kind that does not match the constructor used throws ClassCastException.
 */
package app.graph

import android.webkit.ValueCallback
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.graphingcalculator.model.CurrentlyDisplayedGraph
import bolts.TaskCompletionSource

/**
 * The TaskCompletionSource constructor always uses kind 2; the other constructor takes kind 0 for share or 1
 * for save.
 */
class GraphValueCallback : ValueCallback<String> {
    private val kind: Int
    private val fragment: HomeFragment
    /**
     * Holds either an ICollectedGraphJson or a TaskCompletionSource depending on kind; it is typed
     * Any so that both constructors can fill it.
     */
    private val callbackArg: Any

    constructor(fragment: HomeFragment, callbackArg: TaskCompletionSource<String?>) {
        this.kind = 2
        this.fragment = fragment
        this.callbackArg = callbackArg
    }

    constructor(callbackArg: CurrentlyDisplayedGraph.ICollectedGraphJson, fragment: HomeFragment, kind: Int) {
        this.kind = kind
        this.callbackArg = callbackArg
        this.fragment = fragment
    }

    override fun onReceiveValue(p1: String?) {
        when(kind) {
            0 -> {
               val callback = callbackArg as CurrentlyDisplayedGraph.ICollectedGraphJson
               val value = p1 as String?
                val fragment = fragment
                // A null script result is reported through onError with the share_error string,
                // and collectGraphJson is not called.
                if (value == null) {
                    callback.onError(fragment.getString(R.string.share_error))
                } else {
                    // The share JSON goes in the first argument of collectGraphJson and the save
                    // JSON in the second, so kinds 0 and 1 must not be swapped.
                    fragment.currentlyDisplayedGraph?.collectGraphJson(value, null, callback)
                }
            }
            1 -> {
                val callback = callbackArg as CurrentlyDisplayedGraph.ICollectedGraphJson
                val value = p1 as String?
                val fragment = fragment
                if (value == null) {
                    callback.onError(fragment.getString(R.string.save_error))
                } else {
                    // When no graph is displayed, neither collectGraphJson nor the callback is
                    // called.
                    fragment.currentlyDisplayedGraph?.collectGraphJson(null, value, callback)
                }
            }
            else -> {
                val callback = callbackArg as TaskCompletionSource<String?>
                val value = p1 as String?
                fragment.logTag
                // setResult throws if the source already holds a result, so each source must
                // receive only one value.
                callback.setResult(value)
            }
        }
    }

}
