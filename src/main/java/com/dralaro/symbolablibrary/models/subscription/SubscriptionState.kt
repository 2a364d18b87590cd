package com.dralaro.symbolablibrary.models.subscription

/**
 * All fields default, so an empty payload yields nulls plus validThroughMillis of 0 rather than
 * null.
 */
data class SubscriptionState(
    val stateString: String? = null, //type of the subscription
    val currency: String? = null, //string of currency (e.g. USD, AUD, CAD, etc.)
    val paymentAmount: String? = null, //string of actual ISO numerica amount, e.g. "11.95"
    val duration: String? = null, //string of the period of validity, e.g. "monthly"
    val validThroughMillis: Long? = 0 //date of validity, in Epoch UTC (milliseconds) format
) {
    /**
     * Names mirror the property names one to one; keep them in step when renaming.
     */
    enum class CodingKeys {
        stateString,
        currency,
        paymentAmount,
        duration,
        validThroughMillis
    }
}
