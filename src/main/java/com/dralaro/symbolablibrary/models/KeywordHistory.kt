/*
 * Keeps up to 20 recently used keyword commands, stored as a JSON array under the
 * "userHistoryQueue" preference. The constructor reads that array, trims it to the limit and
 * writes it back, so the stored copy matches memory from the start. addKeyword puts a new entry at
 * the front and saves after each change. Persistence comes from Koin, so it must be registered
 * before a KeywordHistory is built.
 */
package com.dralaro.symbolablibrary.models

import app.AppContextProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.dralaro.symbolablibrary.models.userdata.GsonUTCDateAdapter
import org.koin.core.component.KoinComponent
import java.util.Date

class KeywordHistory(application: AppContextProvider) : IKeywordHistory, KoinComponent {

    /**
     * Returns the backing list itself as a read-only view, so callers see later changes made by
     * addKeyword.
     */
    override val keywords: List<KeywordHistoryItem>
        get() = items

    private val application: AppContextProvider
    private val persistence: Persistence
    private var items = ArrayList<KeywordHistoryItem>()

    init {
        this.application = application
        this.persistence = getKoin().get<Persistence>()
        val queue = persistence.getStringPreference("userHistoryQueue")
        // Try a plain parser first, then one that also understands the stored dates
        val newItems = queue?.let {
            listOf(Gson(), GsonBuilder().registerTypeAdapter(
                Date::class.java,
                GsonUTCDateAdapter()
            ).create()).asSequence().mapNotNull {
                try {
                    it.fromJson<List<KeywordHistoryItem>>(
                        queue,
                        object : TypeToken<List<KeywordHistoryItem>>() {}.type
                    )
                } catch (error: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(error)
                    error.toString()
                    null
                }
            }.firstOrNull()
        } ?: emptyList<KeywordHistoryItem>()
        this.items.addAll(newItems)

        // Drops entries from the end, which holds the oldest. For example, 23 stored items lose
        // their last 3 and leave the 20 newest.
        while (items.size > MAX_RECENT_KEYWORDS) {
            if (items.isNotEmpty()) {
                items.removeLast()
                saveItems()
            }
        }
        saveItems()
    }

    /**
     * Puts a used keyword first; one already listed keeps its place.
     */
    @Synchronized
    fun addKeyword(keywordCommand: String) {
        val item = KeywordHistoryItem(keywordCommand)
        // A match uses KeywordHistoryItem.equals, so it is found by command text alone.
        if (items.indexOf(item) >= 0)
            return
        // Trimming to below the limit before the insert keeps the size at 20 or less. With 20
        // items, the last one is removed and the new one goes to index 0.
        while (items.size >= MAX_RECENT_KEYWORDS) {
            items.removeLast()
        }
        items.add(0, item)
        saveItems()
    }

    /**
     * Overwrites the stored array with the whole in-memory list in its current order, newest
     * first.
     */
    fun saveItems() {
        val newContent = (items.toTypedArray())
        val updatedQueueString = Gson().toJson(newContent)
        persistence.setStringPreference("userHistoryQueue", updatedQueueString)

        val persistedValue = persistence.getStringPreference("userHistoryQueue")
    }

    companion object {
        private const val TAG = "KeywordHistory"
        private const val MAX_RECENT_KEYWORDS = 20
    }

}
