/*
 * Keeps reusable objects in an array used as a stack: borrow takes and clears the slot at size -
 * 1, while push, offer and recycle add at index size. Push grows a full array, offer drops the
 * object when full, and recycle rejects duplicates and reports whether the object was stored.
 * Offer and recycle need the array already allocated.
 */
package pool

private const val DEFAULT_POOL_SIZE = 256

open class ObjectPool {
    @JvmField
    var elements: Array<Any?>? = null

    @JvmField
    var size = 0

    constructor(maxPoolSize: Int) {
        require(maxPoolSize > 0) { "The max pool size must be > 0" }
        elements = arrayOfNulls(maxPoolSize)
    }

    constructor() {
        elements = arrayOfNulls(DEFAULT_POOL_SIZE)
    }

    // Leaves the array unallocated; push allocates it on first use
    constructor(first: Int, second: Int)

    open fun borrow(): Any? {
        if (size > 0) {
            val lastIndex = size - 1
            val pool = elements!!
            val instance = pool[lastIndex] as Any
            pool[lastIndex] = null
            size--
            return instance
        } else {
            return null
        }
    }

    open fun push(instance: Any?) {
        var pool = elements
        if (pool == null) {
            pool = arrayOfNulls(16)
            elements = pool
        } else if (size == pool.size) {
            // Full: grow the array by a quarter of its current size, and by at least one slot
            pool = pool.copyOf(size + maxOf(1, size shr 2))
            elements = pool
        }

        pool[size++] = instance
    }

    open fun offer(instance: Any?) {
        val pool = elements!!
        if (size < pool.size) {
            pool[size++] = instance
        }
    }

    open fun recycle(instance: Any): Boolean {
        val pool = elements!!
        var inPool = false
        for (i in 0 until size) {
            if (pool[i] === instance) {
                inPool = true
                break
            }
        }
        // The duplicate check uses identity, not equals. Recycling an object already in the pool
        // throws IllegalStateException.
        check(!inPool) { "Already in the pool!" }

        if (size < pool.size) {
            pool[size++] = instance
            return true
        }
        return false
    }
}
