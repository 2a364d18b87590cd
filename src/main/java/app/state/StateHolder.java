/*
 * Holds an enabled flag, always true, and a freshly created DependencyScope.
 */
package app.state;

import app.di.DependencyScope;

public final class StateHolder {

    public final boolean enabled;
    public final DependencyScope holder = new DependencyScope();

    public StateHolder() {
        enabled = true;
    }
}
