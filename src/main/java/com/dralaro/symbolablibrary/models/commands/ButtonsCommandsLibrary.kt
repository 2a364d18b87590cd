/*
 * Loads the buttons_map.json asset once, at construction, and parses it with Gson into a map from
 * key to ButtonsCommands, which callers then read through buttonsCommands. If the asset cannot be
 * opened, the failure goes to Crashlytics and the map stays empty.
 */
package com.dralaro.symbolablibrary.models.commands

import android.content.Context

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class ButtonsCommandsLibrary(applicationContext: Context) {
    /**
     * Empty when the asset could not be opened or holds nothing.
     */
    var buttonsCommands = HashMap<String, ButtonsCommands>()
        private set

    companion object {
        private const val TAG = "ButtonsCommandsLibrary"
    }

    init {
        var inputString: InputStream? = null
        try {
            // Only an IOException from opening the asset is caught here; errors Gson throws while
            // parsing the stream are not.
            inputString = applicationContext.assets.open("buttons_map.json")
        } catch (e: IOException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
        if (inputString != null) {
            val reader = InputStreamReader(inputString)
            val gson = Gson()
            // The anonymous TypeToken keeps the generic map type at runtime, so Gson builds
            // ButtonsCommands values instead of plain maps.
            val type = object : TypeToken<HashMap<String?, ButtonsCommands?>?>() {}.type
            // Gson returns null for an empty file, which leaves the map empty.
            buttonsCommands = gson.fromJson(reader, type) ?: buttonsCommands
            val count = buttonsCommands.keys.size
        }
    }
}
