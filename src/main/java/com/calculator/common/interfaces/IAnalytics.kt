package com.calculator.common.interfaces

import bolts.Task

/**
 * The analytics service the application offers (ApplicationBase.analytics); Firebase implements it.
 */
interface IAnalytics {
    /** Completes once the remote configuration has been loaded, whatever the outcome. */
    fun remoteConfigLoadTask(): Task<Any>

    /** Logs one named event with its parameters, sent as strings (a value may be null). */
    fun logEvent(eventKey: String, data: Map<String, String?>)
}
