package app

/**
 * An action associated with a "tag" string.
 *
 * @param tag: the name of the action
 */
abstract class TaggedAction(val tag: String) {
    /**
     * Runs the action; the tag only names it and is not passed in.
     */
    abstract fun run()
}
