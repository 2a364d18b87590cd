/*
 * Loads the bundled example definitions from the JSON asset and shows them in a divided vertical
 * list. onCreateView parses the asset into a key-ordered map, copies the map's values into an
 * array and hands that array to an ExampleAdapter along with the user's selected language. If the
 * asset can't be opened, the error goes to Crashlytics and the list keeps no items.
 */
package com.dralaro.graphingcalculator.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Nullable
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DividerItemDecoration
import app.AppContextProvider
import app.ui.examples.ExampleAdapter
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.model.GcExample
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class ExamplesFragment : Fragment() {
    /**
     * Stays empty until onCreateView fills it with the parsed examples in file order.
     */
    private var gcExamples: Array<GcExample> = arrayOf()
    private lateinit var examplesList: RecyclerView

    @Nullable
    override fun onCreateView(inflater: LayoutInflater, @Nullable container: ViewGroup?, @Nullable savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_examples, container, false)
        examplesList = rootView.findViewById(R.id.example_list)
        val itemDecoration = DividerItemDecoration(examplesList.context, DividerItemDecoration.VERTICAL)
        examplesList.addItemDecoration(itemDecoration)
        val context = context
        if (context != null) {
            var examples = mapOf<String, GcExample>()
            var exampleStream: InputStream? = null
            try {
                // On failure the stream stays null, so parsing is skipped and the map stays empty.
                exampleStream = context.assets.open("gc_examples.json")
            } catch (e: IOException) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
            if (exampleStream !== null) {
                val exampleReader = InputStreamReader(exampleStream)
                val gson = Gson()
                // The LinkedHashMap keeps the JSON object's key order, so the list shows the
                // examples in the order the file lists them.
                val type = object : TypeToken<LinkedHashMap<String, GcExample>>() {}.type
                examples = gson.fromJson(exampleReader, TypeToken.get(type)) as LinkedHashMap<String, GcExample>
                // An empty object in the asset only gets recorded; the adapter is still attached
                // with no rows.
                if (examples.isEmpty()) {
                    FirebaseCrashlytics.getInstance().recordException(Exception("Could not read GC examples from embedded example JSON!"))
                } else {
                    examples.size
                }
            }

            val activity = activity
            // With no activity attached, neither the layout manager nor the adapter is set, so the
            // list stays blank.
            if (activity != null) {
                gcExamples = examples.values.toTypedArray()

                examplesList.setLayoutManager(LinearLayoutManager(context))
                examplesList.setAdapter(ExampleAdapter(activity, gcExamples, (activity.application as AppContextProvider).language.getSelectedLanguage(context!!)))
            }
        }

        return rootView
    }
}
