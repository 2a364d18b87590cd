package app.results

/** An input handed back to HomeFragment through HomeFragmentCallbacks.onOutput. */
interface CallInput<T>
