package com.dralaro.symbolablibrary.models

/**
 * The answer to a request for a note's data (plotting info or steps), called on the request's
 * background thread.
 */
interface NoteDataResponse {
    /**
     * Runs off the main thread, so post any view updates to it.
     */
    fun onDataReceived(data: String)

    /** reason is a string resource id; retryable is true for network failures. */
    fun onError(reason: Int, retryable: Boolean)
}
