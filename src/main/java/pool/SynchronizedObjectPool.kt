/*
 * Runs borrow and recycle of an ObjectPool while holding its own lock object.
 */
package pool

class SynchronizedObjectPool(
    maxPoolSize: Int
) : ObjectPool(maxPoolSize) {

    @JvmField
    val lock = Any()

    override fun borrow(): Any? = synchronized(lock) {
        super.borrow()
    }

    override fun recycle(instance: Any): Boolean = synchronized(lock) {
        super.recycle(instance)
    }
}
