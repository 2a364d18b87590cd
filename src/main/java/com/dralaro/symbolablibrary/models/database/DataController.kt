/*
 * Opens the app's SQLite database through SQLiteOpenHelper and builds its tables from the
 * schema.sql asset. onCreate runs the schema on a fresh database. onUpgrade drops the two note
 * tables and runs the same schema again, so every version raise rebuilds those tables and their
 * rows are lost. A failure to read the schema becomes an SQLiteException, which reaches whoever
 * first opens the database.
 */
package com.dralaro.symbolablibrary.models.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

import logging.CrashlyticsLogger

/**
 * Opens Dralaro.db at version 7; raising DATABASE_VERSION makes existing installs run onUpgrade.
 */
class DataController constructor(private val context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Reads schema.sql line by line into one string, joining lines with nothing between them
     * because readLine strips line ends. Each non-blank piece between semicolons then runs as its
     * own statement; for example "CREATE TABLE A(x);CREATE TABLE B(y);" gives two execSQL calls,
     * and the empty tail is dropped.
     */
    fun createDatabaseFromSchema(db: SQLiteDatabase) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        CrashlyticsLogger.log(crashlytics, Log.INFO, TAG,  "Creating new database from schema.sql")

        // Read the contents of the schema.sql file
        try {
            val inputStream = context.assets.open("schema.sql")
            val reader = BufferedReader(InputStreamReader(inputStream))
            val stringBuilder = StringBuilder()
            var line: String? = null
            while (reader.readLine().also { line = it } != null) {
                stringBuilder.append(line)
            }
            inputStream.close()

            val sqlSchema = stringBuilder.toString()

            // Split the schema into individual statements and execute them
            sqlSchema.split(";").filter { it.isNotBlank() }.forEach {
                CrashlyticsLogger.log(crashlytics, Log.INFO, TAG,  "Running SQL: $it")
                db.execSQL(it)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            crashlytics.recordException(e)
            // Rethrown as SQLiteException so that creating or upgrading fails, rather than leaving
            // a database without tables.
            throw SQLiteException("Unable to read schema.sql", e)
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Create the database from the schema
        createDatabaseFromSchema(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        CrashlyticsLogger.log(crashlytics, Log.INFO, TAG,  "Upgrading database from $oldVersion to $newVersion")

        // Clear the database
        CrashlyticsLogger.log(crashlytics, Log.INFO, TAG,  "Clearing existing tables")
        db.execSQL("DROP TABLE IF EXISTS ${NoteDb.NOTE_ENTRIES_TABLE_NAME};")
        db.execSQL("DROP TABLE IF EXISTS ${NoteDb.ENTRIES_TAGS_TABLE_NAME};")

        // Create the new schema
        createDatabaseFromSchema(db)
    }

    companion object {
        private const val TAG: String = "DataController"
        private const val DATABASE_NAME = "Dralaro.db"
        private const val DATABASE_VERSION = 7
    }
}
