/*
 * Reads a verification reply through @SerializedName keys: correctness, a request id that stays
 * empty when absent, an error id and message, and partial-error text.
 */
package com.dralaro.symbolablibrary.models.userdata

import com.google.gson.annotations.SerializedName

class VerifyResult {
    @SerializedName("correct")
    private var correct = false

    @SerializedName("request_id")
    private var requestId: String = ""

    @SerializedName("error.id")
    private var errorId: String? = null

    @SerializedName("error.message")
    private var errorMessage: String? = null

    @SerializedName("partial_error")
    private var partialError: String? = null

}
