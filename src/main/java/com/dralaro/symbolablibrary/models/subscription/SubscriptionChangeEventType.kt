/*
 * Enumerates the kinds of subscription change; each constant carries a private keys string
 * identical to the constant's own name.
 */
package com.dralaro.symbolablibrary.models.subscription

enum class SubscriptionChangeEventType(private val keys: String) {
    NoChange("NoChange"),
    BeginFreeTrial("BeginFreeTrial"),
    BeginSubscription("BeginSubscription"),
    Renew("Renew"),
    RequestCancel("RequestCancel"),
    Cancel("Cancel"),
    RequestPause("RequestPause"),
    Pause("Pause"),
    Resume("Resume"),
    ChangeDuration("ChangeDuration");
}
