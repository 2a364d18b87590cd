/*
 * Holds a user message and full or partial correctness flags.
 */
package com.dralaro.symbolablibrary.models.userdata

class VerificationResult {
    private var userMessage: String? = null
    private var correct = false
    private var partiallyCorrect = false

}
