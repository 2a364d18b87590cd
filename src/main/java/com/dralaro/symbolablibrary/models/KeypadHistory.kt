/*
 * Keeps up to 28 recently tapped keypad keys, newest first, and mirrors them as JSON under the
 * "KeypadHistoryQueue" preference. The constructor restores the stored list and trims it.
 * addTapAction puts a new key at the front and drops the oldest keys from the end. saveItems
 * writes the list back after each change.
 */
package com.dralaro.symbolablibrary.models

import app.AppContextProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dralaro.symbolablibrary.ui.keypad2.KeyLibrary
import com.dralaro.symbolablibrary.ui.keypad2.LatexToken
import org.koin.core.component.KoinComponent

/**
 * Stores a history of the last inputted keys used by the keypad.
 */
class KeypadHistory(private val application: AppContextProvider) :
    IKeypadHistory, KoinComponent {
    /**
     * Index 0 is the newest key and the last index the oldest.
     */
    val items = ArrayList<KeypadHistoryItem>()
    private val persistence: Persistence

    init {
        persistence =
            getKoin().get<Persistence>()

        val keysJson =
            persistence.getStringPreference("KeypadHistoryQueue")

        var keys: List<KeypadHistoryItem> = emptyList()

        // With nothing stored, keys stays empty and the history starts blank.
        if (keysJson != null) {
            keys = Gson().fromJson(
                keysJson,
                object : TypeToken<List<KeypadHistoryItem>>() {}.getType()
            )
        }
        items.addAll(keys)

        // Trims a stored list that is too long from the end; 30 stored items lose their last two.
        while (items.size > MAX_RECENT_KEYS) {
            if (items.isNotEmpty()) {
                items.removeLast()
                saveItems()
            }
        }
        saveItems()
    }

    @Synchronized
    fun addTapAction(tapAction: LatexToken) {
        val key = KeyLibrary.keyId(tapAction)
        val keyItem = KeypadHistoryItem(key)

        // Items compare by key, so a key already present stays where it is instead of moving to
        // the front.
        if (items.indexOf(keyItem) >= 0)
            return

        // Makes room first: a full list of 28 drops its last item, leaving 27, and the insert
        // brings it back to 28.
        while (items.size >= MAX_RECENT_KEYS) {
            if (items.isNotEmpty()) {
                items.removeLast()
                saveItems()
            }
        }
        items.add(0, keyItem)
        saveItems()
    }

    /**
     * Serializes the whole list as a JSON array, replacing the stored preference value.
     */
    fun saveItems() {
        // Convert java object to JSON format,
        // and returned as JSON formatted string

        val keysAsArray: Array<KeypadHistoryItem> = items.toTypedArray()
        val gson = Gson()
        val json = gson.toJson(keysAsArray)
        persistence.setStringPreference("KeypadHistoryQueue", json)
        persistence.getStringPreference("KeypadHistoryQueue")
    }

    companion object {
        private const val TAG = "KeypadHistory"
        private const val MAX_RECENT_KEYS = 28
    }
}
