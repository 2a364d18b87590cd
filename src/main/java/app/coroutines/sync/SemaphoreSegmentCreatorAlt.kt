/*
 * Makes a SemaphoreSegment for an id and previous segment, built the same way as
 * SemaphoreSegmentCreator.
 */
package app.coroutines.sync

// object: SemaphoreSegmentCreatorAlt
object SemaphoreSegmentCreatorAlt : (Long, SemaphoreSegment?) -> SemaphoreSegment {
    override fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment {
        return SemaphoreSegment(id, prev, 0)
    }
}
