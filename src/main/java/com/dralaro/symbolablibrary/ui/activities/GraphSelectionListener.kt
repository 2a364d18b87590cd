package com.dralaro.symbolablibrary.ui.activities

/** A screen that hands a graph picked from the notebook back to whoever opened it. */
interface GraphSelectionListener {
    fun returnGraph(remoteId: String, forceWeb: Boolean, graphName: String)
}
