package com.dralaro.graphingcalculator.model

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.dralaro.graphingcalculator.GraphingCalculatorApp
import com.dralaro.symbolablibrary.models.Persistence
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * This class maintains all the state of the currently displayed graph.
 * In particular, the settings state of the Desmos API is recorded here and kept across app lives.
 */
class CurrentlyDisplayedGraph(private val application: GraphingCalculatorApp) : KoinComponent {
    private val persistence: Persistence

    private var currentlyDisplayedGraphInfo: CurrentlyDisplayedGraphInfo =
        CurrentlyDisplayedGraphInfo()

    // Cached Desmos settings state, combined into the graph json once both parts are known.
    private var settings: String? = null
    private var functionList: String? = null
    private var collectedGraphJson: ICollectedGraphJson? = null

    enum class GraphState {
        BlankGraph,
        UnsavedGraph,
        SavedGraph,
    }

    interface ICollectedGraphJson {
        // This is called back when the json is ready
        fun onJsonReady(json: String)

        // Problem occurred attempting to produce json
        fun onError(errorMessage: String)
    }

    inner class CurrentlyDisplayedGraphInfo {
        var isDirty: Boolean = false
        var graphId = ""
        var graphTitle: String = ""

        // plotting info is opaque to app, only the view understands what it is
        var persistedPlottingInfo: String = ""

        // graphing info is opaque to app, only the view understands what it is
        var persistedGraphingInfo: String = ""

        var graphState: GraphState = GraphState.BlankGraph
    }

    companion object {
        private const val TAG = "CurrentlyDisplayedGraph"

        private const val PersistedCurrentGraphKey = "PersistedCurrentGraph"
    }

    fun resetGraphInfo(shouldPersist: Boolean) {
        currentlyDisplayedGraphInfo = CurrentlyDisplayedGraphInfo()
        if (shouldPersist) {
            persist()
        }
    }

    fun updateGraphingInfo(graphingInfo: String, edited: Boolean = true) {
        // A change the user made marks the graph dirty (a graph just loaded is not), and a blank
        // graph becomes unsaved.
        currentlyDisplayedGraphInfo.isDirty = currentlyDisplayedGraphInfo.isDirty || edited
        currentlyDisplayedGraphInfo.persistedGraphingInfo = graphingInfo

        if (currentlyDisplayedGraphInfo.graphState == GraphState.BlankGraph) {
            currentlyDisplayedGraphInfo.graphState = GraphState.UnsavedGraph
        }

        persist()
    }

    val graphId: String
        get() = currentlyDisplayedGraphInfo.graphId

    val graphingInfo: String
        get() = currentlyDisplayedGraphInfo.persistedGraphingInfo

    val plottingInfo: String
        get() = currentlyDisplayedGraphInfo.persistedPlottingInfo

    /**
     * A blank graph has no title, even if a title was set earlier.
     */
    val title: String
        get() {
            when (currentlyDisplayedGraphInfo.graphState) {
                GraphState.BlankGraph -> return ""
                GraphState.SavedGraph -> return currentlyDisplayedGraphInfo.graphTitle
                GraphState.UnsavedGraph -> {
                    val title: String = currentlyDisplayedGraphInfo.graphTitle
                    if (title != null && title.length > 0) {
                        return title // renamed (unsaved) graph
                    }
                    return ""
                }
            }
        }

    val isBlankGraph: Boolean
        get() = currentlyDisplayedGraphInfo.graphState == GraphState.BlankGraph

    val isDirty: Boolean
        get() = currentlyDisplayedGraphInfo.isDirty

    val isSavedGraph: Boolean
        get() = currentlyDisplayedGraphInfo.graphState == GraphState.SavedGraph

    init {
        persistence = GlobalContext.get().get<Persistence>()

        // No persist at start, so the stored graph stays until loadFromPersistence reads it.
        resetGraphInfo(false)
    }

    /**
     * A missing or empty preference gives a blank graph; otherwise the whole info object is
     * restored from Gson json.
     */
    fun loadFromPersistence() {
        val jsonGraphInfo = persistence.getStringPreference(PersistedCurrentGraphKey)
        if (jsonGraphInfo == null || jsonGraphInfo.length == 0) {
            currentlyDisplayedGraphInfo = CurrentlyDisplayedGraphInfo()
            return
        }

        val gson = Gson()
        currentlyDisplayedGraphInfo =
            gson.fromJson(jsonGraphInfo, CurrentlyDisplayedGraphInfo::class.java)
    }

    /**
     * State is reset before parsing, so bad json leaves a blank graph that is not persisted.
     */
    fun loadSavedGraph(graphingInfo: String, plottingInfo: String) {
        resetGraphInfo(false)

        // We got all the graph info we need to make it a saved graph.
        try {
            val graphInfo = JSONObject(graphingInfo)
            // optString returns an empty string when the key is missing, so the id and title are
            // never null.
            currentlyDisplayedGraphInfo.graphId = graphInfo.optString("id")
            currentlyDisplayedGraphInfo.graphTitle = graphInfo.optString("title")
        } catch (e: JSONException) {
            // Don't persist the plotting/graphing info when the json is bad.
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            return
        }

        currentlyDisplayedGraphInfo.persistedPlottingInfo = plottingInfo
        currentlyDisplayedGraphInfo.persistedGraphingInfo = graphingInfo
        currentlyDisplayedGraphInfo.graphState = GraphState.SavedGraph

        persist()
    }

    /**
     * Clears the cached parts so the next collect waits for both of them again.
     */
    fun clearCache() {
        settings = null
        functionList = null
    }

    fun persist() {
        val gson = Gson()

        val jsonString: String = gson.toJson(currentlyDisplayedGraphInfo)
        persistence.setStringPreference(PersistedCurrentGraphKey, jsonString)
    }

    /**
     * Saving clears the dirty flag and marks the graph saved.
     */
    fun setSavedGraphId(graphId: String) {
        currentlyDisplayedGraphInfo.isDirty = false
        currentlyDisplayedGraphInfo.graphId = graphId
        currentlyDisplayedGraphInfo.graphState = GraphState.SavedGraph

        persist()
    }

    /**
     * A rename is not persisted here; it is written with the next persist call.
     */
    fun renameGraph(newGraphTitle: String) {
        currentlyDisplayedGraphInfo.graphTitle = newGraphTitle

        if (currentlyDisplayedGraphInfo.graphState == GraphState.BlankGraph) {
            currentlyDisplayedGraphInfo.graphState = GraphState.UnsavedGraph
        }
    }

    fun updatePlottingInfo(plottingInfo: String) {
        currentlyDisplayedGraphInfo.persistedPlottingInfo = plottingInfo
        persist()
    }

    /**
     * Either part may be null and then the cached value is kept; the callback runs only once both
     * parts have arrived.
     */
    fun collectGraphJson(
        functionList: String?,
        settings: String?,
        collectedGraphJson: ICollectedGraphJson
    ) {
        if (functionList != null) {
            this.functionList = functionList
        }
        if (settings != null) {
            this.settings = settings
        }
        // The newest callback replaces the old one, so only the last caller gets the result.
        this.collectedGraphJson = collectedGraphJson

        val currentFunctionList = this.functionList
        val currentSettings = this.settings
        if (currentFunctionList == null || currentSettings == null) {
            // Calc state not ready yet.
            return
        }

        var filteredSettingsJson: JSONObject
        try {
            // TODO: strip viewport and mx/my here?
            filteredSettingsJson = JSONObject(currentSettings)
            val formulas = JSONArray(currentFunctionList)
            if (formulas != null) {
                filteredSettingsJson.put("formulas", formulas)
            }
            // The title comes from the current graph info, so a rename shows up in the next json.
            filteredSettingsJson.put("title", currentlyDisplayedGraphInfo.graphTitle)

            if (this.collectedGraphJson != null) {
                this.collectedGraphJson!!.onJsonReady(filteredSettingsJson.toString())
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            if (this.collectedGraphJson != null) {
                this.collectedGraphJson!!.onError(if (e.localizedMessage != null) e.localizedMessage else "")
            }
        }
    }
}
