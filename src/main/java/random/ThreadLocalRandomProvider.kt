/*
 * Supplies a Random from a per-thread holder on each access.
 */
package random

import java.util.Random

public class ThreadLocalRandomProvider : RandomSource(0) {
    private val randomHolder = RandomThreadLocal(0)

    override val random: Random get() = randomHolder.get()
}
