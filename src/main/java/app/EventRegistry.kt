package app

/**
 * Keeps observers per notification key; EventListener implements it.
 */
interface EventRegistry {
    fun addObserver(key: String, observer: TaggedAction)
    /**
     * Takes no key, so the observer is found without knowing which key it was added under.
     */
    fun removeObserver(observer: TaggedAction)
}
