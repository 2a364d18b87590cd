/*
 * Declares the billing contract: subscription state, price and product lookups, launching a
 * purchase, pro status, and Bolts tasks for the purchase and price flows.
 */
package com.dralaro.symbolablibrary.billing

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.dralaro.symbolablibrary.R
import java.util.List
import java.util.Map
import bolts.Task

interface IBillingManager
{
    // Every constructor value is an Android string resource id, not an amount, so a Context is
    // needed to turn it into text.
    enum class SubscriptionDuration(val price: Int, val thenPrice: Int, val noticeLineOne:Int, val noticeLineTwo:Int){
        Weekly(R.string.price_per_week, R.string.then_price_per_week, R.string.notice_line_one_week, R.string.notice_line_two_week),
        Monthly(R.string.price_per_month, R.string.then_price_per_month, R.string.notice_line_one_month, R.string.notice_line_two_month),
        Yearly(R.string.price_per_year, R.string.then_price_per_year, R.string.notice_line_one_year, R.string.notice_line_two_year)}

    interface PurchaseCallback
    {
    }

    fun isSubscribed(): Boolean

    fun getPrice(context: Context): String

    fun getProductId(): String

    fun getSku(): String

    // Values are inner ProductInfo instances of BillingManager, so each one is tied to a
    // BillingManager object.
    val productDetails: Map<String, BillingManager.ProductInfo>

    // Takes the ids and the already formatted price and notice strings from the caller, rather
    // than looking them up.
    fun launchPurchase(
            sku: String,
            activity: Activity,
            productId: String,
            purchaseCallback: PurchaseCallback,
            productIds: List<String>,
            pricePerSub: String,
            pricePerYear: String,
            noticeLine: String
    )

    fun isBillingReady(): Boolean

    fun isPurchasePending(): Boolean

    fun setProStatus(isSubscribed: Boolean)

    // Bolts tasks let callers chain continuations instead of registering a PurchaseCallback.
    val purchaseFlow: Task<Any>

    val priceFlow: Task<String>

    val privacyUri: Uri
}
