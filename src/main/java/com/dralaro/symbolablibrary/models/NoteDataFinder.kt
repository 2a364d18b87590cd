package com.dralaro.symbolablibrary.models

import app.AppContextProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.symbolablibrary.models.database.INoteFetchingStrategy
import logging.CrashlyticsLogger

class NoteDataFinder(private val application: AppContextProvider) : INoteDataFinder {
    private val noteFetchingStrategy: INoteFetchingStrategy
    private val TAG = "NoteDataFinder"

    init {
        noteFetchingStrategy = (application as GraphingCalculatorApp).noteFetchingStrategyGraph
    }

    /**
     * Looks up plotting data for a note; a received response is passed on with the topic extracted
     * from it, errors with their reason code and whether they were network failures.
     */
    override fun findData(
        noteQuery: String,
        origin: String,
        findDataResponse: INoteDataFinder.IFindDataResponse
    ) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        // Level 4 is passed straight to CrashlyticsLogger with the query text in backticks.
        CrashlyticsLogger.log(crashlytics, 4, TAG, "Query for note=`$noteQuery`")
        noteFetchingStrategy.fetchPlottingInfo(noteQuery, origin, object : NoteDataResponse {
            override fun onDataReceived(data: String) {
                // processData returns an empty topic instead of throwing when the data is empty or
                // not valid JSON.
                val topic = noteFetchingStrategy.processData(data)
                findDataResponse.onDataFound(data, topic)
            }

            override fun onError(reason: Int, retryable: Boolean) {
                findDataResponse.onDataStatus(reason, retryable)
            }
        })
    }
}
