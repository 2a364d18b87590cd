package com.dralaro.symbolablibrary.models

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Read-only model of a note as sent by the web service. Gson sets the fields by reflection, and
 * the private setters keep other code from changing them.
 */
class NoteWeb {
    val id: String?
        get() = _id

    private var _id: String? = null
    var display: String? = null
        private set
    /**
     * The JSON field is "dralaro_question", not the property name.
     */
    @SerializedName("dralaro_question")
    var dralaroQuestion: String? = null
        private set
    var url: String? = null
        private set
    var tags: List<String> = emptyList()
        private set
    var topic: String? = null
        private set
    var isFavorite: Boolean? = null
        private set
    var savedFrom: String? = null
        private set
    var date: Date? = null
        private set
    var problem: String? = null
        private set
    var notes: String? = null
        private set
    var graph: JsonObject? = null
        private set
    var lastChange: Date? = null
        private set
}
