/*
 * Graphing-calculator strategy that hands note, plot and cached-step requests to the app's
 * NetworkClient. fetchNotes delegates directly. Plotting info and cached steps are sent as
 * background tasks on the client's important executor, and their results come back through the
 * callbacks passed in.
 */
package com.dralaro.symbolablibrary.models.database

import app.AppContextProvider
import app.network.tasks.LogCachedPlotTask
import app.network.tasks.PlottingInfoTask

import com.dralaro.symbolablibrary.models.CachedStepsResponse
import com.dralaro.symbolablibrary.models.NoteDataResponse
import com.dralaro.symbolablibrary.networking.NetworkClient

/**
 * A NoteFetchingStrategy used with the Graphing calculator
 */
class NoteFetchingStrategyGraph(private val application: AppContextProvider) : INoteFetchingStrategy {
    override fun fetchNotes(noteResponse: NotesCallback) {
        // The cast throws ClassCastException if the app's client is of another type.
        val networkClient: NetworkClient = application.networkClient as NetworkClient
        networkClient.fetchNotes(noteResponse)
    }

    override fun fetchPlottingInfo(query: String, origin: String, noteDataResponse: NoteDataResponse) {
        val networkClient: NetworkClient = application.networkClient as NetworkClient

        // For server url S and origin o this gives
        // S/pub_api/graph/plottingInfo?origin=o&userId=fe; origin is inserted as given, without
        // URL encoding.
        val url = String.format("%s/pub_api/graph/plottingInfo?origin=%s&userId=fe", application.server.url, origin)

        val task = PlottingInfoTask(query, url, networkClient, noteDataResponse)
        task.executeOnExecutor(networkClient.importantExecutor.executor)
    }

    override fun processData(data: String): String {
        // Always returns an empty string, whatever the input.
        return ""
    }

    fun fetchCachedSteps(query: String, topic: String, offline: Boolean, result: CachedStepsResponse) {
        val networkClient: NetworkClient = application.networkClient as NetworkClient

        val task: LogCachedPlotTask = LogCachedPlotTask(networkClient, query, offline, result)
        task.executeOnExecutor(networkClient.importantExecutor.executor)
    }

    companion object {
        private const val TAG = "FetchingStrategyGraph"
    }
}
