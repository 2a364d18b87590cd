package random.threadlocal

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

import random.RandomSource

/**
 * A [RandomSource] that redirects calls to `java.util.concurrent.ThreadLocalRandom.current()`.
 */
class ThreadLocalRandomSource : RandomSource {

    /**
     * The seed is always 0 because the thread's own generator is used, not the superclass state.
     */
    constructor() : super(0)

    // the argument is not used
    constructor(i: Int) : super(0)

    override fun nextIntBetween(from: Int, until: Int): Int {
        // Throws IllegalArgumentException when from is not less than until, as the platform call
        // does.
        return ThreadLocalRandom.current().nextInt(from, until)
    }

    override val random: Random get() = ThreadLocalRandom.current()
}
