/*
 * Converts java.util.Date to and from JSON strings for Gson, using one shared SimpleDateFormat
 * with US month names and the UTC zone. Both directions lock the adapter instance, because
 * SimpleDateFormat keeps mutable state and is not thread-safe.
 */
package com.dralaro.symbolablibrary.models.userdata

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class GsonUTCDateAdapter : JsonSerializer<Date>, JsonDeserializer<Date> {
    /**
     * The pattern gives an abbreviated month, day and year, then a 12-hour time with an AM/PM
     * marker.
     */
    private val dateFormat: DateFormat = SimpleDateFormat("MMM dd, yyyy hh:mm:ss a", Locale.US)

    init {
        // Without this, formatting and parsing would use the device's default time zone.
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
    }

    @Synchronized
    override fun serialize(date: Date, type: Type, jsonSerializationContext: JsonSerializationContext): JsonPrimitive {
        return JsonPrimitive(dateFormat.format(date))
    }

    @Synchronized
    override fun deserialize(jsonElement: JsonElement, type: Type, jsonDeserializationContext: JsonDeserializationContext): Date {
        try {
            val dateStr = jsonElement.asString
            // ParseException from bad text and a null parse result both become JsonParseException,
            // the type Gson expects from a deserializer.
            return dateFormat.parse(dateStr) ?: throw JsonParseException("Could not deserialize $dateStr")
        } catch (e: ParseException) {
            throw JsonParseException(e)
        }
    }
}
