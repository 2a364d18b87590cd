/*
 * Cancellation callback that passes the state's value to the owner's onCancel and ignores the
 * throwable.
 */
package app.coroutines.sync

// class: CancellationHandler
class CancellationHandler(
    val owner: CancellableOwner,
    val state: CancelState,
    val mode: Int
) : Function1<Throwable?, Unit> {

    override fun invoke(throwable: Throwable?) {
        when (mode) {
            0 -> {
                owner.onCancel(state.value)
            }
            else -> {
                // Nonzero modes first write the value into the owner through updater, then call
                // onCancel.
                CancellableOwner.updater.set(owner, state.value)
                owner.onCancel(state.value)
            }
        }
    }
}
