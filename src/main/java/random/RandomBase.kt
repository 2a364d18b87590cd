package random

import java.io.Serializable

public abstract class RandomBase {

    /** Returns a random [Int] number. All 32-bit [Int] numbers are produced with equal probability. */
    public open fun nextInt(): Int = nextBits(32)

    /**
     * Returns a random [Int] number from the specified [until] bound (exclusive) and `0` (inclusive).
     * All numbers in the specified range are produced with equal probability.
     *
     * @throws IllegalArgumentException if [until] is non-positive.
     */
    public open fun nextIntUntil(until: Int): Int = nextIntBetween(0, until)

    /**
     * Returns a random [Int] number from the range specified by two bounds: [from] - inclusive and [until] - exclusive.
     * All numbers in the specified range are produced with equal probability.
     *
     * @throws IllegalArgumentException if [until] is less than or equal to [from].
     */
    public open fun nextIntBetween(from: Int, until: Int): Int {
        // An empty or inverted range would loop forever or divide by zero below.
        require(until > from) { "Random range is empty: [$from, $until)." }


        // This subtraction can overflow when the range is wider than Int.MAX_VALUE; a wrapped
        // negative result is handled in the last branch.
        val n: Int = until - from

        // A wrap to exactly Int.MIN_VALUE means a width of 2^31, which is a power of two and can
        // be filled directly with 31 bits.
        return if (n > 0 || n == Int.MIN_VALUE) {
            // For n = 8, 31 - countLeadingZeroBits(8) = 31 - 28 = 3, so three random bits give
            // 0..7 uniformly.
            if (n and -n == n) { // n is a power of two
                nextBits(31 - n.countLeadingZeroBits()) + from
            } else { // reject over-represented candidates
                var v: Int
                do {
                    // Shift right without sign so the candidate is a non-negative 31-bit value.
                    val bits = nextInt() ushr 1
                    v = bits % n
                } while (bits - v + (n - 1) < 0)
                v + from
            }
        } else { // n <= 0, but is not n == Int.MIN_VALUE
            var v: Int
            do {
                v = nextInt()
            } while (v !in from..<until)
            v
        }
    }


    /**
     * Returns a random [Int] where only the [bitCount] low bits are filled with random data,
     * and the other upper bits are set to zero.
     *
     * @param bitCount the number of bits to generate.
     */
    public abstract fun nextBits(bitCount: Int): Int

    /** Default instance; every call is passed on to [platformRandom]. */
    companion object DefaultRandom : RandomBase(), Serializable {
        /** Platform default pseudo-random number generator. */
        internal val platformRandom: RandomBase = platform.PlatformSupport.instance.defaultRandom()

        override fun nextBits(bitCount: Int): Int {
            return platformRandom.nextBits(bitCount)
        }
        override fun nextInt(): Int {
            return platformRandom.nextInt()
        }
        override fun nextIntUntil(until: Int): Int {
            return platformRandom.nextIntUntil(until)
        }
        override fun nextIntBetween(from: Int, until: Int): Int {
            return platformRandom.nextIntBetween(from, until)
        }
        /**
         * Serializing the default instance writes the holder instead, so deserialization never
         * creates a second default.
         */
        private fun writeReplace(): Any = DefaultRandomHolder

        /** Serialized form of [DefaultRandom]; resolves back to the same instance. */
        object DefaultRandomHolder : Serializable {
            private const val serialVersionUID = 0L
            /**
             * Hands back the single companion instance in place of the deserialized holder.
             */
            private fun readResolve(): Any = DefaultRandom
        }
    }
}
