// Library branches of the merged dispatcher CameraOcrLambda.kt, moved here unchanged: nothing in the app
// passes their flags and they can't compile against the served libraries. Kept out of the build.
import androidx.fragment.app.k_2
import app.actor.MessageActor
import app.channel.ChannelResults
import app.channel.ChannelSegment
import app.channel.ChannelSymbols
import app.channel.ClosedResult
import app.channel.FailedResult
import app.channel.MessageChannel
import app.coroutines.ChannelWaiter
import app.coroutines.ExceptionHandlers
import app.internal.UndeliveredElements
import app.store.UndeliveredMessageHandler
import kotlin.coroutines.CoroutineContext
    /**
     * Kind 2 selects the else branch below, which closes the actor's channel. extra is set to the
     * undelivered-message handler there, to be invoked for each element left in the queue.
     */
    constructor(onComplete: k_2, actor: MessageActor) {
        this.kind = 2
        this.owner = onComplete
        this.value = actor
        this.extra = UndeliveredMessageHandler.INSTANCE
    }

            /**
             * In kind 1, owner is called with value through callCatching. A returned exception
             * goes to ExceptionHandlers with extra taken as the CoroutineContext, so extra must be
             * a context in this mode.
             */
            1 -> {
                val exception = UndeliveredElements.callCatching(owner as Function1<Any?, Unit>, value, null)
                if (exception != null) {
                    ExceptionHandlers.handle(exception, extra as CoroutineContext)
                }
                return Unit
            }
            else -> {
                // input is taken as the close cause, which may be null. owner is told first, and
                // then the actor's queue is closed with that cause.
                val cause = input as Throwable?
                (owner as Function1<Throwable?, Any?>).invoke(cause)
                val actor = value as MessageActor
                val channel = actor.messageQueue as MessageChannel
                val noCloseCause = ChannelSymbols.NO_CLOSE_CAUSE
                // Store the close cause unless another one was already set
                var closedByThis = false
                // Only one caller can replace NO_CLOSE_CAUSE, and closedByThis records whether
                // this call did. The loop retries only while the swap failed yet the field still
                // holds NO_CLOSE_CAUSE.
                while (true) {
                    val causeUpdater = MessageChannel.closeCauseUpdater
                    if (causeUpdater.compareAndSet(channel, noCloseCause, cause)) {
                        closedByThis = true
                        break
                    }
                    if (causeUpdater.get(channel) !== noCloseCause) {
                        break
                    }
                }
                // The top four bits of the senders counter hold the close state
                while (true) {
                    // The low 60 bits (the mask is sixty one-bits) keep the counter while the
                    // state changes: 0 becomes 2, 1 becomes 3, and any other state is left alone.
                    // For example, (1 shl 60) + 5 has state 1 and counter 5, and is replaced by (3
                    // shl 60) + 5.
                    val statusUpdater = MessageChannel.sendersUpdater
                    val status = statusUpdater.get(channel)
                    val closeState = (status shr 60).toInt()
                    val counter = status and 0xfffffffffffffffL
                    val newState: Int
                    if (closeState != 0) {
                        if (closeState != 1) {
                            break
                        }
                        newState = 3
                    } else {
                        newState = 2
                    }
                    if (statusUpdater.compareAndSet(channel, status, (newState.toLong() shl 60) + counter)) {
                        break
                    }
                }
                channel.completeClose()
                if (closedByThis) {
                    // Runs only for the call that stored the cause. It swaps the handler for
                    // CLOSE_HANDLER_CLOSED when there is none, or CLOSE_HANDLER_INVOKED otherwise,
                    // and invokes a present handler once with closeCause(). If the field changed
                    // meanwhile, the outer loop reads it again.
                    closeHandler@ while (true) {
                        val handlerUpdater = MessageChannel.closeHandlerUpdater
                        val handler = handlerUpdater.get(channel)
                        val marker = if (handler == null) ChannelSymbols.CLOSE_HANDLER_CLOSED else ChannelSymbols.CLOSE_HANDLER_INVOKED
                        do {
                            if (handlerUpdater.compareAndSet(channel, handler, marker)) {
                                if (handler == null) {
                                    break@closeHandler
                                }
                                (handler as Function1<Throwable?, Any?>).invoke(channel.closeCause())
                                break@closeHandler
                            }
                        } while (handlerUpdater.get(channel) === handler)
                    }
                }
                // Hand every element still queued to the undelivered-element handler
                do {
                    // Each pass tries to take one queued element. The loop repeats while an
                    // element was handed on and stops at the first closed, failed or empty
                    // outcome.
                    val queue = actor.messageQueue as MessageChannel
                    val receivers = MessageChannel.receiversUpdater
                    val received = receivers.get(queue)
                    val status = MessageChannel.sendersUpdater.get(queue)
                    val closed = queue.isClosed(status, true)
                    var delivered = false
                    var result: Any?
                    if (closed) {
                        result = ClosedResult(queue.closeCause())
                    } else {
                        result = ChannelResults.FAILED_RESULT
                        // An element may remain only while the receivers count is below the
                        // senders counter. Otherwise result stays FAILED_RESULT.
                        if (received < (status and 0xfffffffffffffffL)) {
                            val waiter = ChannelSymbols.RECEIVE_WAITER
                            var segment = MessageChannel.receiveSegmentUpdater.get(queue) as ChannelSegment
                            while (true) {
                                if (queue.isClosed(MessageChannel.sendersUpdater.get(queue), true)) {
                                    result = ClosedResult(queue.closeCause())
                                    break
                                }
                                // Claims the next index. It splits into a segment id and a cell:
                                // with a segment size of 32, index 70 gives segment 2, cell 6.
                                val index = receivers.getAndIncrement(queue)
                                val segmentSize = ChannelSymbols.SEGMENT_SIZE
                                val segmentId = index / segmentSize
                                val cell = (index % segmentSize).toInt()
                                val current: ChannelSegment
                                if (segment.id != segmentId) {
                                    // When no segment is found for that id, the loop continues and
                                    // claims the following index from the same starting segment.
                                    current = queue.findReceiveSegment(segmentId, segment) ?: continue
                                } else {
                                    current = segment
                                }
                                val cellResult = queue.updateCellReceive(current, cell, index, waiter)
                                // A SUSPEND result means no element is ready. The cell's waiter is
                                // cancelled, the buffer expansion is awaited and the slot is
                                // cleaned. result is left as FAILED_RESULT, so the drain ends.
                                if (cellResult === ChannelSymbols.SUSPEND) {
                                    val channelWaiter = if ((waiter as Any) is ChannelWaiter) waiter as ChannelWaiter else null
                                    if (channelWaiter != null) {
                                        channelWaiter.onCancellation(current, cell)
                                    }
                                    queue.awaitBufferExpansion(index)
                                    current.onSlotCleaned()
                                    break
                                }
                                // Any other result except FAILED is the element itself, and
                                // SUSPEND_NO_WAITER is rejected as impossible here.
                                if (cellResult !== ChannelSymbols.FAILED) {
                                    if (cellResult === ChannelSymbols.SUSPEND_NO_WAITER) {
                                        throw IllegalStateException("unexpected")
                                    }
                                    current.cleanPrev()
                                    result = cellResult
                                    break
                                }
                                // On FAILED the cell is skipped. Earlier segments are cleaned only
                                // when the index is below the senders count, and the search moves
                                // on from the current segment.
                                if (index < queue.sendersCount()) {
                                    current.cleanPrev()
                                }
                                segment = current
                            }
                        }
                    }
                    // A FailedResult becomes null so it neither reaches the handler nor continues
                    // the loop. Any other non-null result goes to extra together with the close
                    // cause.
                    if (result is FailedResult) {
                        result = null
                    }
                    if (result != null) {
                        (extra as Function2<Any?, Throwable?, Any?>).invoke(result, cause)
                        delivered = true
                    }
                } while (delivered)
                return Unit
            }
