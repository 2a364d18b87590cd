// Stand-in for New Relic's instrumentation, which the registry does not serve: called members only.
package com.newrelic.agent.android.instrumentation;

import com.google.gson.Gson;

import java.io.Reader;

/** Calls Gson directly; nothing is measured. */
public class GsonInstrumentation {
    private GsonInstrumentation() {
    }

    public static <T> T fromJson(Gson gson, Reader json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
