package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import android.os.Looper
import org.koin.core.context.stopKoin
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import standin.StandInServer
import java.io.File
import java.time.Duration

/**
 * The README's start command: launches the manifest's launcher activity with the real
 * application, follows it to the main screen, prints the texts shown there and writes a
 * screenshot to target/start-screenshot.png. The server stand-in starts first and the app's
 * server setting (server.url) points at it; it stops at the end. It runs on a phone's screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xxhdpi")
class StartProgram {
    companion object {
        private lateinit var server: StandInServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = StandInServer.start()
            System.setProperty("server.url", server.baseUrl())
            println("Server stand-in: ${server.baseUrl()}")
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.stop()
    }

    @After
    fun stopApp() = stopKoin()

    @Test
    fun start() {
        // The manifest's launcher activity, as Android starts it.
        val app = RuntimeEnvironment.getApplication()
        // This is null, and the test fails here, if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        // The splash waits on real-time timers (at least one second, at most two) before it leaves.
        Thread.sleep(2_500)
        // Runs the callbacks those timers posted to the main looper; without this the splash never
        // moves on.
        shadowOf(Looper.getMainLooper()).idle()
        // This is null if the splash has started nothing, and assigning it to a non-null Intent
        // then throws at once.
        val next: Intent = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(next.component!!.className) as Class<Activity>
        // Robolectric records started activities but does not launch them, so the next screen is
        // built by hand from the same intent, extras included.
        val main: Activity = Robolectric.buildActivity(screen, next).setup().get()
        // Advances the main looper by one second, so posts delayed by up to a second run before
        // the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val root = main.window.decorView
        println("Screen: ${main.javaClass.simpleName}")
        texts(root).forEach { println("  $it") }
        // The phone qualifier at xxhdpi (3 px per dp) makes this about 1080 × 2280 px. A view that
        // has not been laid out has size 0, and createBitmap throws on that.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start-screenshot.png")
        // PNG is lossless, so the quality of 100 is ignored.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    /**
     * Walks depth first in child order. A view that is not VISIBLE drops its whole subtree, and
     * blank texts are left out.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
