// Library branches of the merged dispatcher SolutionRunnable.kt, moved here unchanged: nothing in the app
// passes their flags and they can't compile against the served libraries. Kept out of the build.
import com.facebook.internal.security.OidcSecurityUtil
import java.net.URL
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
    /**
     * Fields keep the argument order; the lock and the condition are stored under the names
     * fragment and activity.
     */
    constructor(finalQuery1: URL, query1: Ref.ObjectRef<String>, solutions1: String, fragment1: ReentrantLock, activity1: Condition) {
        this.finalQuery = finalQuery1
        this.query = query1
        this.solutions = solutions1
        this.fragment = fragment1
        this.activity = activity1
    }

            else -> OidcSecurityUtil.a(this.finalQuery as URL, query, solutions, fragment as ReentrantLock, activity as Condition)
