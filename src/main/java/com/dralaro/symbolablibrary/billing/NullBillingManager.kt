package com.dralaro.symbolablibrary.billing

import android.app.Activity
import android.content.Context
import android.net.Uri
import bolts.Task
import bolts.TaskCompletionSource
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.dralaro.graphingcalculator.GraphingCalculatorApp

/**
 * The app's one billing manager: the store's subscription plans and the user's purchases, through
 * Google Play Billing's client. Until the store reports a purchase the user is unpaid.
 */
class NullBillingManager : BillingManager(), PurchasesUpdatedListener {
    private val client: BillingClient by lazy {
        BillingClient.newBuilder(GraphingCalculatorApp.instance).setListener(this).enablePendingPurchases().build()
    }
    private var connection: Task<Void?>? = null
    private val details = LinkedHashMap<String, ProductDetails>()
    private var subscribed = false
    private var pending = false
    private var activeSku = ""
    private val purchases = TaskCompletionSource<Any>()
    private val prices = TaskCompletionSource<String>()

    /** The plans on sale by product id, once getSubscriptionPlanDetails has loaded them. */
    val products: MutableMap<String, ProductInfo> = LinkedHashMap()

    /** Connects to the store and reads what the user owns; key is the app's licence key. */
    fun init(key: String): Task<Void?> {
        connection?.let { return it }
        val done = TaskCompletionSource<Void?>()
        connection = done.task
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode != BillingResponseCode.OK) {
                    connection = null
                    done.trySetError(IllegalStateException("billing setup failed: ${result.debugMessage}"))
                    return
                }
                client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()) { r, owned ->
                    onPurchasesUpdated(r, owned)
                    done.trySetResult(null)
                }
            }

            override fun onBillingServiceDisconnected() {
                connection = null
            }
        })
        return done.task
    }

    /** The store's details of this subscription plan, or null when the store has no such plan. */
    fun getSubscriptionSettings(productId: String): Task<Any?> = init("").onSuccess<Any?> { details[productId] }

    /** Loads the plans to offer on activity's upgrade screen into products. */
    fun getSubscriptionPlanDetails(activity: Activity): Task<Void?> = init("").onSuccessTask<Void?> {
        val loaded = TaskCompletionSource<Void?>()
        val plans = IBillingManager.SubscriptionDuration.values().map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it.name.lowercase())
                .setProductType(BillingClient.ProductType.SUBS).build()
        }
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(plans).build()) { r, found ->
            if (r.responseCode != BillingResponseCode.OK) {
                loaded.trySetError(IllegalStateException("plans not loaded: ${r.debugMessage}"))
            } else {
                found.forEach {
                    details[it.productId] = it
                    products[it.productId] = ProductInfo(it.productId, it.title, it.description, "", 0, "")
                }
                prices.trySetResult(getPrice(activity))
                loaded.trySetResult(null)
            }
        }
        loaded.task
    }

    /** Opens the store's purchase of this plan; the answer comes to onPurchasesUpdated. */
    fun purchase(activity: Activity, productId: String): BillingResult {
        val params = listOfNotNull(details[productId]).map {
            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(it).build()
        }
        return client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(params).build())
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        if (result.responseCode != BillingResponseCode.OK || purchases == null) return
        purchases.firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED }?.let {
            subscribed = true
            activeSku = it.products.first()
        }
        pending = purchases.any { it.purchaseState == Purchase.PurchaseState.PENDING }
        this.purchases.trySetResult(purchases)
    }

    override fun isSubscribed(): Boolean = subscribed

    override fun getPrice(context: Context): String = products[getProductId()]?.price ?: ""

    /** The first plan on sale, or "" when there is none. */
    override fun getProductId(): String = products.keys.firstOrNull() ?: ""

    /** The plan the user owns, or "" when unpaid. */
    override fun getSku(): String = activeSku

    @Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    override val productDetails: java.util.Map<String, ProductInfo>
        get() = products as java.util.Map<String, ProductInfo>

    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    override fun launchPurchase(
        sku: String,
        activity: Activity,
        productId: String,
        purchaseCallback: IBillingManager.PurchaseCallback,
        productIds: java.util.List<String>,
        pricePerSub: String,
        pricePerYear: String,
        noticeLine: String
    ) {
        purchase(activity, productId)
    }

    override fun isBillingReady(): Boolean = client.isReady

    override fun isPurchasePending(): Boolean = pending

    override fun setProStatus(isSubscribed: Boolean) {
        subscribed = isSubscribed
    }

    /** Completes with the first purchases the store reports. */
    override val purchaseFlow: Task<Any> get() = purchases.task

    /** Completes with the price of the first plan once the plans have loaded. */
    override val priceFlow: Task<String> get() = prices.task

    /** The store keeps no privacy page of its own. */
    override val privacyUri: Uri get() = Uri.EMPTY
}
