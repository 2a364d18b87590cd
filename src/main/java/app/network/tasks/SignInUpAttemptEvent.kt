package app.network.tasks

import com.dralaro.symbolablibrary.networking.RegistrationFunnelEvents

/**
 * Registration funnel event for a sign-in attempt with the given medium,
 * or for a sign-up attempt by email.
 */

class SignInUpAttemptEvent : RegistrationFunnelEvents {
    /**
     * SIGN_IN when built with a medium, SIGN_UP otherwise; eventName() reads it to pick the
     * prefix.
     */
    val mode: Int
    val medium: String

    constructor(medium: String) : super(0) {
        this.mode = SIGN_IN
        this.medium = medium
    }
    constructor() : super(0) {
        this.mode = SIGN_UP
        this.medium = "Email"
    }

    /**
     * Any mode other than SIGN_IN yields the sign-up name, e.g. "SignUpAttempt-Email".
     */
    override fun eventName(): String {
        return when (this.mode) {
            SIGN_IN -> "SignInAttempt-" + medium
            else -> "SignUpAttempt-" + medium
        }
    }

    companion object {
        const val SIGN_IN = 0
        const val SIGN_UP = 1
    }
}
