/*
 * Mutable subscription record with billing and validity dates; the subscriptionType property is
 * read from and written to the JSON key type.
 */
package com.dralaro.symbolablibrary.models.userdata

import com.google.gson.annotations.SerializedName
import java.util.Date

data class SubscriptionData(
    var date: Date? = null,
    var nextBilling: Date? = null,
    var paused: Boolean = false,
    var source: String? = null,
    @SerializedName("type")
    var subscriptionType: String? = null,
    var through: Date? = null,
    var throughWithGrace: Date? = null
)
