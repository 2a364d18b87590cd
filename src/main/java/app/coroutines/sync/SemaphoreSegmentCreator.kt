/*
 * Creates each SemaphoreSegment from its id and previous segment, passing zero as the third
 * argument.
 */
package app.coroutines.sync

// object: SemaphoreSegmentCreator
object SemaphoreSegmentCreator : (Long, SemaphoreSegment?) -> SemaphoreSegment {
    override fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment {
        return SemaphoreSegment(id, prev, 0)
    }
}
