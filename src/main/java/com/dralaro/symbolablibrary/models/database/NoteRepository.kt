/*
 * Keeps a local SQLite copy of the user's notes and their tags, stored in NOTEBOOKENTRY and
 * NOTEBOOKENTRY_TAGS and linked by REMOTEID. createSelectionFilter builds a NoteSelectionFilter
 * from the stored tags and topics plus three fixed types, and getNotes turns the selected entries
 * back into a parameterised query. insertNotes merges a fetched list into the tables: it rebuilds
 * every tag, upserts each note in its own transaction, then deletes local notes missing from the
 * list. getNote, getNoteCount and setFavorite read or change single values.
 */
package com.dralaro.symbolablibrary.models.database

import android.content.ContentValues
import android.database.DatabaseUtils
import android.os.Looper
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.symbolablibrary.models.NoteSelectionFilter
import com.dralaro.symbolablibrary.models.NoteWeb
import com.dralaro.symbolablibrary.networking.INetworkClient
import logging.CrashlyticsLogger
import java.util.Date

class NoteRepository(private val dataController: DataController) {
    companion object{
        private const val TAG: String = "NoteRepository"
        private const val MaximumNoteCount = 20000

        // Keeps the entries of mapA whose keys are also in mapB, then adds the entries only found in mapB
        @JvmStatic
        fun <K, V> combineMaps(mapA: Map<K, V>, mapB: Map<K, V>): LinkedHashMap<K, V> {
            // For example, mapA {a:1, b:2} and mapB {b:9, c:3} give {b:2, c:3}, so for a shared
            // key mapA's value wins, and its kept keys come before the keys new in mapB.
            return LinkedHashMap((mapA - (mapA - mapB.keys).keys) + (mapB - mapA.keys))
        }
    }

    fun clearNotes() {
        val db  = dataController.writableDatabase
        db.delete("NOTEBOOKENTRY","", null)
        db.delete("NOTEBOOKENTRY_TAGS","", null)
    }

    fun getAllTags() : LinkedHashSet<String> {
        val db  = dataController.readableDatabase
        // The distinct query is ordered by TAG_TEXT, so the LinkedHashSet returns the tags sorted
        // with no duplicates; null and blank tags are dropped.
        val cursor = db.query(true, "NOTEBOOKENTRY_TAGS", Array(1) {"TAG_TEXT"}, null, null, null, null, "TAG_TEXT", null)

        val allTags = LinkedHashSet<String>()

        while (cursor.moveToNext()) {
            val tag = cursor.getString(cursor.getColumnIndexOrThrow("TAG_TEXT"))
            if (!tag.isNullOrBlank()) allTags.add(tag)
        }
        cursor.close()

        return allTags
    }

    fun createSelectionFilter(): NoteSelectionFilter {
        val filter = NoteSelectionFilter()

        //Tags
        run {
            val allTags = getAllTags()

            // Every entry starts as false, meaning not selected, so a new filter selects nothing.
            filter.tagFilter = LinkedHashMap(allTags.map { it to false }.associate { it })
        }

        //Subjects
        run {
            val db = dataController.readableDatabase

            val cursor = db.query(
                    true,
                    "NOTEBOOKENTRY",
                    Array(1) {"TOPIC"},
                    null, null, null, null,
                    "TOPIC", null)

            val allTopics = LinkedHashSet<String>()
            while (cursor.moveToNext()) {
                val tag = cursor.getString(cursor.getColumnIndexOrThrow("TOPIC"))
                // Only null topics are skipped; unlike tags, blank topics are kept.
                if (tag != null) allTopics.add(tag)
            }
            cursor.close()

            filter.topicFilter = LinkedHashMap(allTopics.map { it to false }.associate { it })
        }

        //Types
        run {
            // Types are not read from the database; these three labels are always offered, even if
            // no stored note uses them.
            val allTypes = listOf(
                    INetworkClient.NoteSavedFrom.Solutions.label,
                    INetworkClient.NoteSavedFrom.Practice.label,
                    INetworkClient.NoteSavedFrom.GraphingCalculator.label)

            filter.typeFilter = LinkedHashMap(allTypes.map { it to false }.associate { it })
        }

        return filter
    }

    //Create group_concat select statement to include tags
    fun getNotes(filter: NoteSelectionFilter): ArrayList<Note> {
        val db  = dataController.readableDatabase

        //region Where Conditions Statement
        val whereClause = mutableListOf<String>()
        // Each condition appends its values to whereArgs in the same order as its placeholders, so
        // the order favorites, type, topic, tags must stay the same in both lists.
        val whereArgs = mutableListOf<String>()

        //Favorites
        if (filter.filterFavorites) {
            whereClause.add("ISFAVORITE" + " = ?")
            whereArgs.add("1")
        }

        //Type
        val selectedTypes = filter.typeFilter.filter{it.value}
        // Selected values within one category are joined by IN, so any one of them matches. The
        // categories themselves are joined by AND, and a category with nothing selected adds no
        // condition.
        if (selectedTypes.isNotEmpty()) {
            whereArgs.addAll(selectedTypes.map {it.key})
            whereClause.add("SAVEDFROM in (${selectedTypes.map{"?"}.joinToString(", ")})")
        }

        //Topic
        val selectedTopics = filter.topicFilter.filter{it.value}
        if (selectedTopics.isNotEmpty()) {
            whereArgs.addAll(selectedTopics.map {it.key})
            whereClause.add("TOPIC in (${selectedTopics.map{"?"}.joinToString(", ")})")
        }

        //Tags
        val selectedTags = filter.tagFilter.filter{it.value}
        if (selectedTags.isNotEmpty()) {
            whereArgs.addAll(selectedTags.map {it.key})
            // The tag condition is applied to the joined rows before grouping. A note matches if
            // any of its tags is selected, and its TAGS column then lists only those selected
            // tags.
            whereClause.add("TAG_TEXT in (${selectedTags.map{"?"}.joinToString(", ")})")
        }

        val finalWhereClauseStatement = if (whereClause.isNotEmpty()) "WHERE ${whereClause.joinToString(" AND ")}" else ""
        //endregion

        //region Queries
        val firstColumns =  NoteDb.getAllEntryColumns().joinToString(",")
        val groupByColumns =  NoteDb.getAllEntryColumns().joinToString(",")

        // The LEFT JOIN keeps notes that have no tags. For such a note IFNULL turns the missing
        // tag into '', and GROUP BY on every entry column folds each note's tag rows into one row,
        // listed newest first by LASTCHANGE.
        val query =
            "SELECT $firstColumns, group_concat(IFNULL(TAG_TEXT, ''), ',') AS TAGS " +
            "FROM NOTEBOOKENTRY e " +
            "LEFT OUTER JOIN NOTEBOOKENTRY_TAGS t ON e.REMOTEID = t.NOTEBOOKENTRY_REMOTEID " +
            "$finalWhereClauseStatement " +
            "GROUP BY $groupByColumns " +
            "ORDER BY LASTCHANGE DESC;"
        //endregion

        val cursor = db.rawQuery(query, Array(whereArgs.size) {whereArgs[it]})
        val notes = ArrayList<Note>()
        while (cursor.moveToNext()) {
            // Passes true here and false in getNote, whose query has no TAGS column.
            notes.add(NoteDb.noteFromCursor(cursor, true))
        }
        cursor.close()

        return notes
    }

    fun getNote(noteId: String?): Note? {
        // A null id returns null without touching the database, as does an id with no matching
        // row.
        if (noteId == null) return null

        val selectionArgs = arrayOf(noteId)

        val db  = dataController.readableDatabase

        val cursor = db.query(
                "NOTEBOOKENTRY",
                NoteDb.getAllEntryColumns(),
                "REMOTEID = ?",
                selectionArgs,
                null,
                null,
                null,
                "1")

        if(!cursor.moveToFirst()){
            cursor.close()
            return null
        }
        else {
            val note: Note = NoteDb.noteFromCursor(cursor, false)
            cursor.close()
            return note
        }
    }

    fun getNoteCount(): Long {
        val db  = dataController.readableDatabase
        return DatabaseUtils.queryNumEntries(db, "NOTEBOOKENTRY", null)
    }

    fun insertNotes(entries: Array<NoteWeb>) {
        // Only logs a warning; the work still runs on the calling thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w("AppUtils", "insertNotes is running on main thread!!!!!!!")
        }

        val db  = dataController.writableDatabase

        // All tags are deleted once, up front, so every note's tags are rebuilt from the fetched
        // entries below.
        db.delete("NOTEBOOKENTRY_TAGS","", null)

        for (noteWeb in entries) {
            // Each note has its own transaction. An exception rolls back only that note, is
            // reported to Crashlytics, and the loop goes on with the next entry.
            db.beginTransaction()

            try {
                val selectionArgs = arrayOf(noteWeb.id)

                val values = ContentValues()
                values.put("PROBLEM", noteWeb.problem)
                values.put("SYMBOLABQUESTION", noteWeb.dralaroQuestion)
                values.put("DISPLAY", noteWeb.display)
                values.put("REMOTEID", noteWeb.id)
                values.put("SAVEDFROM", noteWeb.savedFrom)
                values.put("ISFAVORITE", noteWeb.isFavorite)
                values.put("NOTES", noteWeb.notes)
                values.put("TOPIC", noteWeb.topic)
                values.put("URL", noteWeb.url)
                // Stored in milliseconds, falling back from lastChange to date and then to 0 (the
                // epoch), so LASTCHANGE is never null.
                values.put("LASTCHANGE", (noteWeb.lastChange ?: noteWeb.date ?: Date(0)).time)
                values.put("GRAPH", "${noteWeb.graph}")

                if (DatabaseUtils.queryNumEntries(db, "NOTEBOOKENTRY", "REMOTEID == ?", selectionArgs) > 0) {
                    //Only update when the stored note is not newer than the remote one.
                    val nullCheckedLastChange = noteWeb.lastChange ?: noteWeb.date ?: Date(0)
                    val selectionArgs2 =  arrayOf(noteWeb.id, nullCheckedLastChange.time.toString())
                    // The server's dates have whole seconds, so an equal LASTCHANGE may hide a later
                    // change made in the same second: only a newer local row is left as it is, and
                    // its tags are still reinserted below.
                    if (DatabaseUtils.queryNumEntries(db, "NOTEBOOKENTRY", "REMOTEID == ? AND LASTCHANGE <= ? ", selectionArgs2) > 0) {
                        // For example, a stored LASTCHANGE of 5000 with an incoming 5000 is
                        // overwritten, while a stored 6000 is kept.
                        db.update("NOTEBOOKENTRY", values, "REMOTEID == ?", selectionArgs)
                    }
                } else {
                    // ISFAVORITE is passed as the null-column hack, which lets SQLite accept an
                    // insert whose values are empty.
                    db.insert("NOTEBOOKENTRY", "ISFAVORITE", values)
                }

                val tags = noteWeb.tags
                for (tag in tags) {
                    val tagValues = ContentValues()
                    tagValues.put("NOTEBOOKENTRY_REMOTEID", noteWeb.id)
                    tagValues.put("TAG_TEXT", tag)

                    db.insert("NOTEBOOKENTRY_TAGS", null, tagValues)
                }

                db.setTransactionSuccessful()
            } catch (e: Exception) {
                e.printStackTrace()

                val crashlytics = FirebaseCrashlytics.getInstance()
                CrashlyticsLogger.log(crashlytics, Log.ERROR, TAG, "Note could not be placed in database: $noteWeb")
                FirebaseCrashlytics.getInstance().recordException(e)
            } finally {
                db.endTransaction()
            }
        }

        //Determine which notes need to be deleted
        val remoteIdStringBuilder = StringBuilder()
        var first = true
        for (noteWeb in entries) {
            if (first) {
                first = false
            } else {
                remoteIdStringBuilder.append(", ")
            }
            // The ids are written into the SQL text rather than bound as arguments, so each one is
            // quoted and escaped by sqlEscapeString.
            remoteIdStringBuilder.append(DatabaseUtils.sqlEscapeString("${noteWeb.id}"))
        }

        //These selected notes are now out of range
        val localNotesCursor = db.query(
                "NOTEBOOKENTRY",
                Array(1) { "REMOTEID" },
                "REMOTEID NOT IN ($remoteIdStringBuilder)",
                null, null, null, null)

        val localNotesStringBuilder = StringBuilder()
        val numNotes = localNotesCursor.count

        var firstLocalNote = true
        val columnRemoteIdIndex = localNotesCursor.getColumnIndexOrThrow("REMOTEID")
        while (localNotesCursor.moveToNext()) {
            val remoteId = localNotesCursor.getString(  columnRemoteIdIndex)

            if (firstLocalNote) {
                firstLocalNote = false
            } else {
                localNotesStringBuilder.append(", ")
            }
            // The same quoting is applied to the local ids, which are again inlined into the
            // delete statement.
            localNotesStringBuilder.append(DatabaseUtils.sqlEscapeString("$remoteId"))
        }
        localNotesCursor.close()

        // The delete is skipped when every local note is still in the fetched list.
        if (numNotes != 0) {
            db.delete("NOTEBOOKENTRY", "REMOTEID IN ($localNotesStringBuilder)", null)
        }
    }

    fun setFavorite(remoteId: String, selected: Boolean) {
        val db  = dataController.writableDatabase

        val selectionArgs = arrayOf(remoteId)

        val values = ContentValues()
        // Only the favorite flag changes. An id that matches no row leaves the table as it is.
        values.put("ISFAVORITE", selected)

        db.update("NOTEBOOKENTRY", values, "REMOTEID == ?", selectionArgs)
    }
}
