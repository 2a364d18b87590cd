// Stand-in for New Relic's instrumentation, which the registry does not serve: called members only.
package com.newrelic.agent.android.instrumentation;

import org.json.JSONObject;

/** Calls JSONObject directly; nothing is measured. */
public class JSONObjectInstrumentation {
    private JSONObjectInstrumentation() {
    }

    public static String toString(JSONObject json) {
        return json.toString();
    }
}
