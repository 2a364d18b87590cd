package com.dralaro.symbolablibrary.models.subscription

/**
 * Every field is nullable, so a payload missing any key still constructs; callers must handle
 * nulls.
 */
data class SubscriptionChangeEvent(
    private val changeType: SubscriptionChangeEventType?, //event type
    private val associatedPaymentCurrency: String?, //string of currency Amount, e.g. "USD", "AUD", "CAD" and so on
    private val associatedPayment: String?, //string of actual numerica amount, e.g. "11.95"
    private val associatedDuration: String?, //string of the event duration if a change happened (e.g. month, annual, etc.)
    private val associatedValidThrough: Int?, //date of validity, in Epoch UTC (milliseconds) format
    private val origin: String? //origin of the payment/event.
) {

    /**
     * Names mirror the property names one to one; renaming a property without renaming its key
     * breaks that correspondence.
     */
    enum class CodingKeys {
        changeType,
        associatedPaymentCurrency,
        associatedPayment,
        associatedDuration,
        associatedValidThrough,
        origin
    }

}
