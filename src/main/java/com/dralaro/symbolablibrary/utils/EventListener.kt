/*
 * Keeps observers per string key in a concurrent map of copy-on-write lists. addObserver appends
 * under a key, removeObserver deletes the first match under every key, and postNotification runs
 * one key's observers in the order they were added. Copy-on-write lists let a notification iterate
 * a snapshot while observers are added or removed.
 */
package com.dralaro.symbolablibrary.utils

import app.EventRegistry
import app.TaggedAction
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class EventListener : EventRegistry {
    val listeners = ConcurrentHashMap<String, MutableList<TaggedAction>>()

    override fun addObserver(key: String, observer: TaggedAction) {
        if (!listeners.containsKey(key)) {
            listeners[key] = CopyOnWriteArrayList()
        }
        // Adding the same observer twice stores it twice, so it runs twice per notification.
        val observers = listeners[key]
        observers?.let {
            it.add(observer)
            listeners[key] = it
        }
    }

    override fun removeObserver(observer: TaggedAction) {
        val observerKeys = listeners.keys
        for (key in observerKeys) {
            val observers = listeners[key]
            observers?.let {
                // Only the first occurrence per key is removed, so an observer added twice needs
                // two removals.
                val index = it.indexOf(observer)
                if (index >= 0) {
                    it.removeAt(index)
                    listeners[key] = it
                }
            }
        }
    }

    /**
     * Runs every observer registered under key, on the calling thread; observers that touch views
     * move to the UI thread themselves.
     */
    fun postNotification(key: String) {
        listeners[key]?.forEach { it.run() }
    }

    companion object
}
