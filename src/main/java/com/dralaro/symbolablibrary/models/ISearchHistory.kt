package com.dralaro.symbolablibrary.models

/**
 * Stores a history of the last searches made by the user.
 */
interface ISearchHistory {
    companion object {
        /**
         * Event name for search history updates.
         */
        const val SearchHistoryUpdatedEvent = "SearchHistoryUpdated"
    }
}
