package app.graph

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.facebook.login.LoginFragment
import P3.ValueConsumer
import P3.ValueMapper
import q2.ResultListener

/**
 * Adapts one function to several callback interfaces; kind picks the cast that map applies to the
 * result.
 */
class CallbackAdapter(
    @JvmField val kind: Int,
    @JvmField val function: Function1<Any?, Any?>
) : ValueConsumer,
    ValueMapper,
    ResultListener,
    ActivityResultCallback<ActivityResult> {

    override fun accept(value: Any?) {
        function.invoke(value)
    }

    override fun onActivityResult(result: ActivityResult) {
        LoginFragment.x(function, result)
    }

    override fun map(value: Any?): Any? = when (kind) {
        // Kind 0 expects a ZoomEvent and every other kind a PanEvent; any other result type throws
        // ClassCastException.
        0 -> function.invoke(value) as ZoomEvent
        else -> function.invoke(value) as PanEvent
    }

    override fun onResult(value: Any?) {
        when (kind) {
            1 -> function.invoke(value)
            else -> function.invoke(value)
        }
    }
}
