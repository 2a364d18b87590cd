/*
 * Declares the billing contract: product details keyed by string, a bolts setup Task, a token and
 * sku, subscription and availability checks, a price lookup, a test-mode switch and a purchase
 * call that reports through PurchaseCallback.
 */
package com.dralaro.symbolablibrary.interfaces

import android.app.Activity
import android.content.Context
import android.net.Uri
import core.app.base.billing.ProductInfo
import bolts.Task

interface IBillingManager {
    enum class SubscriptionDuration {
        Weekly,
        Monthly,
        Yearly
    }

    companion object

    interface PurchaseCallback

    val productDetails: Map<String, ProductInfo>

    val receiptUri: Uri
    val setupTask: Task<Any>
    val token: String?
    val sku: String
    fun getPrice(context: Context): String
    fun isSubscribed(): Boolean
    val isBillingAvailable: Boolean
    fun setTestMode(value: Boolean)
    fun purchase(productSku: String, activity: Activity, reason: String, finishedPurchase: PurchaseCallback)
}
