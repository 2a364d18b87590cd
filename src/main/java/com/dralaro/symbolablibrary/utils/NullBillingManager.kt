/*
 * Implements IBillingManager with fixed answers: purchase and test mode do nothing, price and sku
 * are empty, the user is never subscribed, billing reports available, and product details are
 * empty.
 */
package com.dralaro.symbolablibrary.utils

import android.app.Activity
import android.content.Context
import android.net.Uri
import core.app.base.billing.ProductInfo
import com.dralaro.symbolablibrary.interfaces.IBillingManager
import bolts.Task

class NullBillingManager: IBillingManager
{
    override fun setTestMode(value: Boolean) {
    }

    override fun purchase(productSku: String, activity: Activity, reason: String, finishedPurchase: IBillingManager.PurchaseCallback) {
    }

    override val sku: String
        get() = ""
    override fun getPrice(context: Context): String {
        return ""
    }

    override fun isSubscribed(): Boolean {
        return false
    }

    override val isBillingAvailable: Boolean
        get() = true

    override var token: String? = null
        get() = field

    override val receiptUri: Uri
        get() = Uri.EMPTY

    // Already completed with an empty string, so continuations attached to it run without waiting.
    override val setupTask: Task<Any>
        get() = Task.forResult("")

    override val productDetails: Map<String, ProductInfo>
        get() = emptyMap()
}
