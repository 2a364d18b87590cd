/*
 * Calls reload on the target for kind 0 and reset for any other kind, returning that call's
 * result.
 */
package app.graph

class ListenerCall(
    private val target: GraphActions,
    private val kind: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> target.reload()
            else -> target.reset()
        }
    }
}
