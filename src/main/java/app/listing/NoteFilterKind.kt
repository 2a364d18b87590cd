package app.listing

/**
 * The section a notebook filter option belongs to.
 */
enum class NoteFilterKind {
    /**
     * Reordering the entries changes their ordinal and their order in values().
     */
    Type,
    Favorite,
    Topic,
    Tag
}
