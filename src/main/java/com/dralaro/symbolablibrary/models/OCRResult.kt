package com.dralaro.symbolablibrary.models

import com.google.gson.annotations.SerializedName

/**
 * OCR response; isSuccess defaults to false and userMessageCount to 0 when the JSON omits them.
 */
class OCRResult {
    val latex: String? = null
    @SerializedName("success")
    val isSuccess: Boolean = false
    val error: String? = null

    @SerializedName("user_message")
    val userMessage: String? = null

    @SerializedName("user_message_count")
    val userMessageCount: Int = 0

    private val solution: String? = null
    private val choices: List<String>? = null
    private val location: String? = null
}
