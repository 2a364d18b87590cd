package com.dralaro.symbolablibrary.models

interface INoteDataFinder {
    interface IFindDataResponse {
        /**
         * Both arguments may be null.
         */
        fun onDataFound(noteID: String?, data: String?)
        fun onDataStatus(status: Int, isGood: Boolean)
    }
}
