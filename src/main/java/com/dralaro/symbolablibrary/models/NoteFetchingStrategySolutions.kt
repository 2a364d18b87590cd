package com.dralaro.symbolablibrary.models

import app.AppContextProvider
import app.network.tasks.StepsFetchTask
import app.network.tasks.StepsResponseCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dralaro.symbolablibrary.models.database.INoteFetchingStrategy
import com.dralaro.symbolablibrary.models.database.NoteSynchronizationGetNotesCallback
import com.dralaro.symbolablibrary.models.subscription.SubscriptionState
import com.dralaro.symbolablibrary.networking.NetworkClient
import com.dralaro.symbolablibrary.ui.ApplicationBase
import com.dralaro.symbolablibrary.ui.views.Server

/**
 * Sends the steps request for a query, adding stored purchase and subscription details to the POST
 * parameters, and runs it on the network client's important executor. fetchNotes passes straight
 * to the network client, and processData pulls the topic out of a steps response. The application
 * must be an ApplicationBase whose network client is a NetworkClient, or the casts throw.
 */
class NoteFetchingStrategySolutions(private val application: AppContextProvider) : INoteFetchingStrategy {
    /**
     * Sends the steps request through the network client of the application it was built with.
     */
    override fun fetchPlottingInfo(query: String, origin: String, noteDataResponse: StepsResponseCallback) {
        val networkClient = (application as ApplicationBase).getNetworkClient() as NetworkClient
        // The appName sent later comes from the network client's own application, not from the one
        // given to the constructor.
        val clientApplication = networkClient.application
        readPurchasesAndSend(query, origin, noteDataResponse, networkClient, clientApplication as ApplicationBase)
    }

    private fun readPurchasesAndSend(query: String, origin: String, noteDataResponse: StepsResponseCallback, networkClient: NetworkClient, application: ApplicationBase) {
        // The endpoint is always built from the production server URL.
        val stepsUrl = "${Server.Production.getUrl()}/pub_api/bridge/steps"

        // Each purchase field below is added only when its preference exists, so the server
        // receives missing keys rather than null values.
        val postParams = HashMap<String, Any>()
        postParams["dralaroQuestion"] = query
        postParams["language"] = networkClient.languageCode
        postParams["origin"] = origin

        val persistence = networkClient.persistence

        // read purchases
        val price = persistence.getStringPreference("price")
        if (null != price) {
            postParams["amount"] = price
        }

        val priceCode = persistence.getStringPreference("priceCode")
        if (null != priceCode) {
            postParams["currency"] = priceCode
        }
        val billingDuration = persistence.getStringPreference("billingDuration")
        if (null != billingDuration) {
            postParams["duration"] = billingDuration
        }

        val previousStateString = persistence.getStringPreference("billingPreviousState")
        if (null != previousStateString) {
            // Fields of the stored previous state are flattened into dotted keys. Null fields
            // become "", and validThroughMillis is sent as text, for example 1500 becomes "1500".
            val previousState = Gson().fromJson<SubscriptionState>(previousStateString,
                object : TypeToken<SubscriptionState>() {

                }.type)
            postParams["previousState.currency"] = previousState.currency ?: ""
            postParams["previousState.duration"] = previousState.duration ?: ""
            postParams["previousState.validThroughMillis"] = previousState.validThroughMillis?.toString() ?: ""
            postParams["previousState.paymentAmount"] = previousState.paymentAmount ?: ""
            postParams["previousState.stateString"] = previousState.stateString ?: ""
        }

        val googlePlayReceipts = arrayOf(
            persistence.getStringPreference("googlePlayOriginalJson"),
            persistence.getStringPreference("googlePlayPurchaseToken"),
            persistence.getStringPreference("googlePlaySubscribedSku"))
        // The receipt is sent only when all three values are stored. Because none are null,
        // filterNotNull keeps their order, so index 0 is the original JSON, 1 the token and 2 the
        // SKU.
        if (googlePlayReceipts.any { null == it }.not()) {
            val receipts = googlePlayReceipts.filterNotNull()
            postParams["googleReceipt"] = receipts[0]
            postParams["googlePurchaseToken"] = receipts[1]
            postParams["googleProductId"] = receipts[2]
        }

        val oneTimePurchaseToken = persistence.getStringPreference("app_purchased_token")
        if (null != oneTimePurchaseToken) {
            postParams["googleOneTimePurchaseToken"] = oneTimePurchaseToken
        }
        postParams["appName"] = application.appName
        val requestTask = StepsFetchTask(networkClient, stepsUrl, postParams, noteDataResponse)

        // The response reaches noteDataResponse through StepsFetchTask, not through this method's
        // return.
        requestTask.executeOnExecutor(networkClient.importantExecutor.executor)
    }
    override fun fetchNotes(noteResponse: NoteSynchronizationGetNotesCallback) {
        val networkClient = (application as ApplicationBase).getNetworkClient() as NetworkClient
        networkClient.fetchNotes(noteResponse)
    }

    /**
     * Empty data skips parsing. A missing topic or malformed JSON both give "". A syntax error is
     * also reported to Crashlytics together with the raw data.
     */
    override fun processData(data: String): String {
        if (data.isEmpty()) return ""
        val gson = Gson()
        try {
            val topic = gson.fromJson(data, Steps::class.java).topic
            return topic ?: ""
        } catch (e: JsonSyntaxException) {
            // no recovery possible
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(Exception("JSON parse failure: $data",e))
            return ""
        }
    }

    companion object {
        private val TAG = "FetchingStratSolutions"
    }

}
