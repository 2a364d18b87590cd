package app.graph

import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

/**
 * Adapts one function to RxJava's Consumer and Function; kind picks the cast that apply gives the
 * result. (The activity-result and result-listener forms are library code, kept in
 * CallbackAdapter.lib.kt.)
 */
class CallbackAdapter(
    @JvmField val kind: Int,
    @JvmField val function: Function1<Any?, Any?>
) : Consumer<Any?>,
    Function<Any?, Any?> {

    override fun accept(value: Any?) {
        function.invoke(value)
    }

    override fun apply(value: Any): Any = when (kind) {
        // Kind 0 expects a ZoomEvent and every other kind a PanEvent; any other result type throws
        // ClassCastException.
        0 -> function.invoke(value) as ZoomEvent
        else -> function.invoke(value) as PanEvent
    }
}
