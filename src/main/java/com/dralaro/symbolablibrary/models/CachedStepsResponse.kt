package com.dralaro.symbolablibrary.models

/**
 * Whether the server accepted a cached-steps log entry; called on the request's background thread.
 */
interface CachedStepsResponse {
    /**
     * Runs off the main thread, so post any view updates to it.
     */
    fun onSuccess()
    fun onFailure()
}
