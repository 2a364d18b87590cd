/*
 * Loads the bundled asset gc_examples.json once, at construction, and parses it with Gson into the
 * examples array. If the asset cannot be opened, the IOException goes to Crashlytics and examples
 * stays empty. If parsing yields null or no entries, a separate exception is recorded and the
 * empty default is also kept.
 */
package com.dralaro.graphingcalculator

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import com.dralaro.graphingcalculator.model.gcExample
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

@Instrumented
class ExampleLibrary(applicationContext: Context)
{
    /**
     * Starts empty and is replaced only when the parsed array has at least one element, so readers
     * never see null.
     */
    var examples: Array<gcExample> = arrayOf()

    init
    {
        var inputStream: InputStream? = null
        try
        {
            // When open fails, inputStream stays null and the parsing block below is skipped
            // entirely.
            inputStream = applicationContext.assets.open("gc_examples.json")
        }
        catch (e: IOException)
        {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }

        if (inputStream != null)
        {
            val reader = InputStreamReader(inputStream)
            val gson = Gson()
            // Declared nullable because parsing may produce no value, which the size check below
            // handles.
            val topics: Array<gcExample>? =
                    GsonInstrumentation.fromJson(gson, reader, Array<gcExample>::class.java)

            if(topics != null && topics.size >= 1)
            {
                this.examples = topics
            }
            else
                FirebaseCrashlytics.getInstance().recordException(Exception("Could not read topics from embedded example JSON!"))
        }
    }

    companion object {}
}
