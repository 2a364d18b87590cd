package com.dralaro.symbolablibrary.networking

import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.symbolablibrary.models.NoteWeb
import com.dralaro.symbolablibrary.models.database.NotesCallback
import com.dralaro.symbolablibrary.ui.activities.LoginActivity2021
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import standin.waitUntil
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/** Helpers shared by the tests that run the app's network layer against the server stand-in. */
object StandInSupport {
    /**
     * Numbers the default emails, so each login() without an email signs up a new account.
     */
    private val accounts = AtomicInteger()

    /** Until the client's network tasks (such as clearSession's logout) have all run. */
    fun idleUntilNetworkQuiet(app: GraphingCalculatorApp) = waitUntil("the network tasks") {
        // Quiet needs both no running task and an empty queue; a task still queued would otherwise
        // be missed.
        app.networkClient.importantExecutor.executor.let { it.activeCount == 0 && it.queue.isEmpty() }
    }

    /**
     * Signs up (or in) with email and password as the login screen does, through its LoginListener,
     * and waits until the screen closes, which it does once the user info is in; returns the email.
     */
    fun login(app: GraphingCalculatorApp, email: String = "user${accounts.incrementAndGet()}@example.com", signUp: Boolean = true): String {
        val screen = Robolectric.buildActivity(LoginActivity2021::class.java).setup().get()
        // The screen's own loginOrSignupResponse handles the reply, so the screen finishes just as
        // it does after a real login.
        app.networkClient.loginOrSignupWithEmail(email, "12345678", "Ada", "Lovelace", signUp, false, screen.loginOrSignupResponse, "test")
        waitUntil("the login screen to close") { screen.isFinishing }
        return email
    }

    /** The account's notes as the app's NetworkClient fetches them from the server; null when the fetch fails. */
    fun fetchNotes(app: GraphingCalculatorApp): Array<NoteWeb>? {
        val done = CountDownLatch(1)
        var notes: Array<NoteWeb>? = null
        app.networkClient.fetchNotes(object : NotesCallback {
            override fun onSuccess(entries: Array<NoteWeb>) { notes = entries; done.countDown() }
            override fun onFailure() = done.countDown()
        })
        // Fails the test if neither callback comes within 10 s; on failure notes stays null.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return notes
    }
}
