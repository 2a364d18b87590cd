// Stand-in for New Relic's instrumentation, which the registry does not serve: called members only.
package com.newrelic.agent.android.instrumentation;

/** Marks a class that New Relic's build plugin rewrote; it has no effect here. */
public @interface Instrumented {
}
