package standin

import android.os.Looper
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The set-up the app's tests share: a server stand-in on this machine, with the app's server
 * setting (server.url) pointed at it, and Koin stopped after each test (each test's Application
 * starts it again). A test class holds it as `@get:Rule val standIn = StandIn()`.
 */
class StandIn : ExternalResource() {
    lateinit var server: StandInServer

    override fun before() {
        server = StandInServer.start()
        // Points the app's server setting at this test's own server.
        System.setProperty(PROPERTY, server.baseUrl())
    }

    override fun after() {
        // Each test's Application starts Koin again, so Koin is stopped here first.
        stopKoin()
        server.stop()
        // Once the server has stopped, the setting points at the closed port and not at the old
        // address.
        System.setProperty(PROPERTY, UNREACHABLE)
    }

    /** Runs [block] while the server setting points where nothing answers (a network error). */
    fun <T> offline(block: () -> T): T {
        System.setProperty(PROPERTY, UNREACHABLE)
        try {
            return block()
        } finally {
            System.setProperty(PROPERTY, server.baseUrl())
        }
    }

    companion object {
        const val PROPERTY = "server.url"

        /** The address surefire's argLine also gives: a closed port on this machine. */
        const val UNREACHABLE = "http://127.0.0.1:9"
    }
}

/**
 * Runs the main looper (moving its clock on by [step] each time) until [done] holds; the app's
 * network tasks run on background threads and post back to it.
 */
fun waitUntil(what: String, step: Duration = Duration.ZERO, timeoutMs: Long = 15_000, done: () -> Boolean) {
    // The time limit uses the wall clock, since idleFor moves only the looper's clock.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(step)
        // done is checked before the timeout, so a result that arrives on the last round still
        // counts.
        if (done()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        // The sleep gives the background threads time to run and post their results.
        Thread.sleep(10)
    }
}
