/*
 * Names the note tables and their columns and turns a cursor row into a Note. noteFromCursor reads
 * every column by name with getColumnIndexOrThrow, so a query must project all of them, for
 * instance through getAllEntryColumns. When tags are wanted, the query must also supply a TAGS
 * column; any missing column throws IllegalArgumentException.
 */
package com.dralaro.symbolablibrary.models.database

import android.database.Cursor
import android.provider.BaseColumns

import java.util.Date

class NoteDb : BaseColumns {
    companion object{
        const val NOTE_ENTRIES_TABLE_NAME: String = "NOTEBOOKENTRY"
        const val ENTRIES_TAGS_TABLE_NAME: String = "NOTEBOOKENTRY_TAGS"

        const val COLUMN_PROBLEM: String = "PROBLEM"
        const val COLUMN_SYMBOLABQUESTION: String = "SYMBOLABQUESTION"
        const val COLUMN_DISPLAY: String = "DISPLAY"
        const val COLUMN_REMOTE_ID: String = "REMOTEID"
        const val COLUMN_SAVEDFROM: String = "SAVEDFROM"
        const val COLUMN_LAST_CHANGE: String = "LASTCHANGE"
        const val COLUMN_LAST_CACHED: String = "LASTCACHED"
        const val COLUMN_FAVORITE: String = "ISFAVORITE"
        const val COLUMN_GRAPH: String = "GRAPH"
        const val COLUMN_NOTES: String = "NOTES"
        const val COLUMN_TOPIC: String = "TOPIC"
        const val COLUMN_URL: String = "URL"

        const val COLUMN_TAG_TEXT: String = "TAG_TEXT"
        const val COLUMN_NOTEBOOKENTRY_REMOTEID: String = "NOTEBOOKENTRY_REMOTEID"

        /**
         * Lists the twelve entry columns that noteFromCursor reads; TAGS is not among them.
         */
        private val allEntryColumns = arrayOf(
            COLUMN_PROBLEM,
            COLUMN_SYMBOLABQUESTION,
            COLUMN_DISPLAY,
            COLUMN_REMOTE_ID,
            COLUMN_SAVEDFROM,
            COLUMN_TOPIC,
            COLUMN_LAST_CHANGE,
            COLUMN_LAST_CACHED,
            COLUMN_FAVORITE,
            COLUMN_GRAPH,
            COLUMN_NOTES,
            COLUMN_URL
        )

        fun noteFromCursor(cursor: Cursor, withTags: Boolean): Note {
            val note = Note()
            note.remoteId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_REMOTE_ID))
            note.dralaroQuestion = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SYMBOLABQUESTION))
            note.problem = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PROBLEM))
            note.display = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DISPLAY))
            note.savedFrom = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SAVEDFROM))
            note.topic = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TOPIC))
            // Only a stored value of 1 counts as favorite; 0 or any other number gives false.
            note.isFavorite = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_FAVORITE)) == 1
            // Stored values are read as epoch milliseconds, the unit java.util.Date expects.
            note.lastCached = Date(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_LAST_CACHED)))
            note.lastChange = Date(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_LAST_CHANGE)))
            note.graph = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_GRAPH))
            note.notes = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NOTES))
            note.url = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_URL))

            if(withTags) {
                // A null TAGS value becomes an empty string, which yields an empty set.
                val tagStringList: String = cursor.getString(cursor.getColumnIndexOrThrow("TAGS")) ?: ""
                // Splits on commas without trimming and drops blank parts. So "a,,b, " gives {"a",
                // "b"}, while "a, b" keeps " b" with its space; repeated tags collapse into one
                // entry of the set.
                val tagSet: Set<String> = tagStringList
                    .split(",")
                    .asSequence()
                    .filter { it.isNotBlank() }
                    .toSet()
                note.tags = tagSet
            }

            return note
        }

        fun getAllEntryColumns(): Array<String> {
            return allEntryColumns
        }
    }
}
