/*
 * Sets up Firebase Remote Config and sends analytics events to Firebase Analytics. The constructor
 * chains three async steps: set a one-hour minimum fetch interval, install prefixed defaults, then
 * fetch and activate server values. A final continuation logs the available keys or records the
 * failure in Crashlytics, then yields a plain Any(). That chain is wrapped once as a Bolts task,
 * which remoteConfigLoadTask returns. logEvent copies its string map into a Bundle on each call.
 */
package com.dralaro.symbolablibrary.ui.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.dralaro.symbolablibrary.interfaces.IApplication

import java.util.HashMap

import com.calculator.common.extensions.toBoltsTask
import com.calculator.common.interfaces.IAnalytics

import logging.CrashlyticsLogger

import bolts.Task as BoltsTask

class Firebase(applicationContext: Context, application: IApplication) :
    IAnalytics {

    private val analytics = FirebaseAnalytics.getInstance(applicationContext)

    private val remoteConfig = FirebaseRemoteConfig.getInstance()
    /**
     * Whitespace is removed before the underscore is added, so the prefix is "GraphingCalculator_"
     * and keys read like "GraphingCalculator_ShowCameraButtonInMenu".
     */
    private val keyPrefix = "Graphing Calculator".replace("\\s+".toRegex(), "") + "_"

    private val task: BoltsTask<Any>

    init {
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()

        val defaults = mapOf (
            (keyPrefix + "ShowCameraButtonInMenu") to true,

            (keyPrefix + "SubscribeButtonBackgroundColor") to "#dc3f59",
            (keyPrefix + "SubscribeButtonForegroundColor") to "#ffffff",
            (keyPrefix + "SubscribeButtonTextSizeSp") to 16,

            (keyPrefix + "SubscribeTierBackgroundColor") to "#f4f2f5",
            (keyPrefix + "SubscribeTierBorderColor") to "#dc3f59",
            (keyPrefix + "SubscribeTierSelectedBackgroundColor") to "#33da2241",
            (keyPrefix + "SubscribeTierSelectedBorderColor") to "#dc3f59",
            (keyPrefix + "SubscribeTierTextSizeSp") to 13,
            (keyPrefix + "SubscribeTierTextColor") to "#000000",

            (keyPrefix + "SubscriptionFeatureTextSizeSp") to 16
        )
        // Settings are applied before the defaults and the fetch, so the interval is in place when
        // the first fetch runs.
        task = remoteConfig.setConfigSettingsAsync(configSettings)
            .continueWithTask { remoteConfig.setDefaultsAsync(defaults) }
            .continueWithTask {
                // Here it is the defaults task, and a failure there is only recorded, so
                // fetchAndActivate still runs either way.
                if (!it.isSuccessful) {
                    it.exception?.let { exception -> FirebaseCrashlytics.getInstance().recordException(exception) }
                }
                remoteConfig.fetchAndActivate()
            }
            .continueWith {
                when (it.isSuccessful) {
                    true -> {
                        // it.result is the Boolean from fetchAndActivate, and the log lists every
                        // key that has the prefix.
                        val enabledKeys =
                            remoteConfig.getKeysByPrefix(keyPrefix).joinToString(", ")
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        CrashlyticsLogger.log(crashlytics, Log.INFO, "Firebase",
                            "Completed loading Firebase Remote Config. Activated new configurations: ${it.result}. Keys available for this app: $enabledKeys")
                    }
                    false -> it.exception?.let { exception -> FirebaseCrashlytics.getInstance().recordException(exception) }
                }
                // Both branches end here, so this last step yields Any() instead of failing when
                // the fetch fails.
                Any()
            }
            .toBoltsTask()
    }

    override fun remoteConfigLoadTask(): BoltsTask<Any> = task

    override fun logEvent(eventKey: String, data: Map<String, String?>) {
        // Data bundle
        val bundle = Bundle()
        data.forEach { (key, value) -> bundle.putString(key, value) }

        val message = data.map { "${it.key}: ${it.value}" }.joinToString(separator = ", ")

        analytics.logEvent(eventKey, bundle)
    }

    companion object
}
