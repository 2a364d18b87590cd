/*
 * Plain mutable record for a saved notebook entry; every field starts null and is filled by
 * NoteDb.noteFromCursor.
 */
package com.dralaro.symbolablibrary.models.database

import java.util.Date

open class Note {
    var problem: String? = null
    var dralaroQuestion: String? = null
    var display: String? = null
    var remoteId: String? = null
    var savedFrom: String? = null
    var topic: String? = null
    var lastChange: Date? = null
    var lastCached: Date? = null
    var isFavorite: Boolean? = null
    var graph: String? = null
    var notes: String? = null
    var url: String? = null

    /**
     * Starts empty; noteFromCursor fills it only when asked for tags.
     */
    var tags: Set<String> = setOf()
}
