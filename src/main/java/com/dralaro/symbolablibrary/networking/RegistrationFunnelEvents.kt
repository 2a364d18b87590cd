/*
 * Turns a funnel step's numeric id into its logged name by indexing a fixed name table, and the
 * companion holds one shared instance for each id from 0 to 9.
 */
package com.dralaro.symbolablibrary.networking

/**
 * A step of the sign-in, sign-up and subscription funnel; NetworkClient.logRegistrationEvent logs
 * it under eventName(). Subclasses with their own name override eventName().
 */
open class RegistrationFunnelEvents(val id: Int) {

    /**
     * An id outside 0..9 throws ArrayIndexOutOfBoundsException unless a subclass overrides this;
     * for example, id 4 gives "SignInGoogle".
     */
    open fun eventName(): String = names[id]

    companion object {
        /**
         * Each name's position must equal the id of the matching constant below.
         */
        private val names = arrayOf(
            "ShowSignIn", "ShowSignUp", "ClickSignIn", "CreateAccount",
            "SignInGoogle", "SignupGoogle", "SignInFacebook", "SignupFacebook",
            "ShowSubscription", "SubscribeClickedYearly"
        )

        val ShowSignIn = RegistrationFunnelEvents(0)
        val ShowSignUp = RegistrationFunnelEvents(1)
        val ClickSignIn = RegistrationFunnelEvents(2)
        val CreateAccount = RegistrationFunnelEvents(3)
        val SignInGoogle = RegistrationFunnelEvents(4)
        val SignupGoogle = RegistrationFunnelEvents(5)
        val SignInFacebook = RegistrationFunnelEvents(6)
        val SignupFacebook = RegistrationFunnelEvents(7)
        val ShowSubscription = RegistrationFunnelEvents(8)
        val SubscribeClickedYearly = RegistrationFunnelEvents(9)
    }
}
