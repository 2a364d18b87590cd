package app.install

/**
 * Orders the supported languages by their display name.
 */
class LanguageComparator : Comparator<Pair<String, LanguageItem>> {
    /**
     * The keys are ignored. String.compareTo is case-sensitive and uses no locale collation.
     */
    override fun compare(a: Pair<String, LanguageItem>, b: Pair<String, LanguageItem>): Int =
        a.second.displayName.compareTo(b.second.displayName)
}
