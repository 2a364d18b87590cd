/*
 * Keeps a queue of cached-steps requests and replays them one at a time through the application's
 * fetching strategy. The in-memory list is written as a JSON array under "CachedLogQueue" after
 * each change. loadCachedQueue fills the list from storage, sendNextCachedEntry drains it, and
 * addCachedEntry puts an entry back at the front. The application must be a GraphingCalculatorApp,
 * or the cast in sendNextCachedEntry throws.
 */
package com.dralaro.symbolablibrary.models

import app.AppContextProvider
import com.google.gson.Gson
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import org.koin.core.component.KoinComponent

class Logger(private val application: AppContextProvider) : ILogger, KoinComponent {
    private val cachedLogQueue = ArrayList<LogCachedStepsEntry>()

    private val persistence: Persistence = getKoin().get<Persistence>()
    fun loadCachedQueue() {
        val cachedJson = persistence.getStringPreference(CachedLogQueueKey)
        // Parsing is skipped when the value is null or empty. Stored entries are appended to
        // whatever the list already holds.
        if (cachedJson?.isNotEmpty() == true) {
            val items = Gson().fromJson(cachedJson, Array<LogCachedStepsEntry>::class.java)
            this.cachedLogQueue.addAll(listOf(*items))
            val count = cachedLogQueue.size
        }
    }

    fun sendNextCachedEntry() {
        if (cachedLogQueue.isEmpty()) {
            return
        }
        // The head is removed and the shortened queue saved before the request starts.
        val feedback = cachedLogQueue.removeAt(0)

        val cachedJson = Gson().toJson(cachedLogQueue)
        persistence.setStringPreference(CachedLogQueueKey, cachedJson)
        val count = cachedLogQueue.size

        val query = feedback.query
        val topic = feedback.topic
        val offline = feedback.offline ?: false
        (application as GraphingCalculatorApp).noteFetchingStrategyGraph.fetchCachedSteps(query, topic, offline, object : CachedStepsResponse {
            // Putting the entry back at index 0 keeps the original order, and returning without
            // recursion stops the drain until the next call.
            override fun onFailure() {
                // return cached entry to queue, save it, and stop processing
                addCachedEntry(
                    this@Logger,
                    query,
                    topic,
                    offline
                )
            }

            // Recursion sends the next entry only after this one succeeds, so at most one request
            // is in flight.
            override fun onSuccess() {
                sendNextCachedEntry()
            }

        })
    }

    companion object {

        private val TAG = "CachedStepsLogger"
        private val CachedLogQueueKey = "CachedLogQueue"

        fun addCachedEntry(logger: Logger, query: String, topic: String, offline: Boolean) {
                logger.cachedLogQueue.add(0, LogCachedStepsEntry(query, topic, offline))
                val cachedJson = Gson().toJson(logger.cachedLogQueue)
                logger.persistence.setStringPreference(CachedLogQueueKey, cachedJson)
                val count = logger.cachedLogQueue.size
        }
    }

}
