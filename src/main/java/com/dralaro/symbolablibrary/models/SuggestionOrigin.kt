/*
 * Tags a suggestion with one of two sources: Suggestion or Example.
 */
package com.dralaro.symbolablibrary.models

enum class SuggestionOrigin {
    Suggestion, Example
}
