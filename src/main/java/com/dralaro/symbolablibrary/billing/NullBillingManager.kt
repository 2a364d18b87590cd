package com.dralaro.symbolablibrary.billing

import android.app.Activity
import bolts.Task

/**
 * The app's billing manager when no store billing is available: nothing is ever purchased.
 */
class NullBillingManager {
    /** Nothing to connect to; completes at once. */
    fun init(key: String): Task<Void?> = Task.forResult(null)

    /** The store's products by id: none, so there is nothing to offer or buy. */
    val products: Map<String, Any> = emptyMap()

    /** The store's settings for a subscription: there is none, so the task completes with null. */
    fun getSubscriptionSettings(productId: String): Task<Any?> = Task.forResult(null)

    /** Loads the plans to offer on activity's upgrade screen: completes at once, leaving products empty. */
    fun getSubscriptionPlanDetails(activity: Activity): Task<Void?> = Task.forResult(null)
}
