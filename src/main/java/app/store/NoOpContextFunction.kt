/*
 * Context function that ignores its argument and returns an empty list.
 */
package app.store

import android.content.Context

object NoOpContextFunction : (Context) -> List<Any?> {
    override fun invoke(context: Context): List<Any?> {
        return emptyList()
    }
}
