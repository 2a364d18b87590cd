package com.dralaro.symbolablibrary.models

interface INoteDataFinder {
    /** Looks up the data of the note with the given query, asked for from origin. */
    fun findData(noteQuery: String, origin: String, findDataResponse: IFindDataResponse)

    interface IFindDataResponse {
        /**
         * The note's data, and the topic found in it (empty when none).
         */
        fun onDataFound(data: String, topic: String)
        /** status is a string resource id; isError is true for network failures. */
        fun onDataStatus(status: Int, isError: Boolean)
    }
}
