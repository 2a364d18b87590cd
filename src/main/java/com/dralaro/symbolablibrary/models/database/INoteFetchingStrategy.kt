/*
 * Contract for fetching saved notes, fetching plotting info for a query, and turning a data string
 * into another string.
 */
package com.dralaro.symbolablibrary.models.database

import com.dralaro.symbolablibrary.models.NoteDataResponse

interface INoteFetchingStrategy {
    fun fetchNotes(noteResponse: NotesCallback)
    fun fetchPlottingInfo(query: String, origin: String, noteDataResponse: NoteDataResponse)
    fun processData(data: String): String
}
