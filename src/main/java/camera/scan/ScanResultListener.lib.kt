// Library branches of the merged dispatcher ScanResultListener.kt, moved here unchanged: nothing in the app
// passes their flags and they can't compile against the served libraries. Kept out of the build.
import androidx.lifecycle.z_2
import loading.LoadSource
import text.TextCheckAlgorithm
    /**
     * In role 1 the flag is the default answer used when the check is not decisive.
     */
    constructor(algorithm: TextCheckAlgorithm?, z: Boolean) {
        // checkQuery works only in this role, where the delegate is a TextCheckAlgorithm or null.
        this.role = 1
        this.delegate = algorithm
        this.enabled = z
    }

    /**
     * The source is not stored; only the callback is kept, and the flag starts false until a value
     * arrives.
     */
    constructor(source: LoadSource?, callback: LoadCallback?) {
        this.role = 0
        this.enabled = false
        this.delegate = callback
    }

    /**
     * Only valid in role 0, where the delegate is a LoadCallback; any other role fails on the
     * cast. The flag is set after forwarding, so it stays false if the callback throws.
     */
    override fun a(obj: Any?) {
        (this.delegate as LoadCallback).onLoaded(obj)
        this.enabled = true
    }

    /**
     * In role 0 the delegate is a LoadCallback, so the cast below throws there.
     */
    fun checkQuery(sequence: CharSequence?, i: Int): Boolean {
        // Rejects a negative start and a start past the end; a start equal to the length is
        // allowed.
        if (sequence == null || i < 0 || sequence.length - i < 0) {
            // For "abc", starts 0 to 3 pass; 4 throws, as do a start of -1 and a null sequence.
            throw IllegalArgumentException()
        }
        // A null algorithm answers with the flag alone.
        val algorithm = this.delegate as TextCheckAlgorithm? ?: return enabled
        // 0 and 1 are definite answers, anything else falls back to the flag
        return when (algorithm.check(sequence, i)) {
            0 -> true
            1 -> false
            else -> enabled
        }
    }


    override fun toString(): String {
        return when (this.role) {
            // Role 0 shows the callback's text so it reads as the wrapped callback.
            0 -> (this.delegate as LoadCallback).toString()
            else -> super.toString()
        }
    }
