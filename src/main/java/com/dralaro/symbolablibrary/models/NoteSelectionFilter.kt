package com.dralaro.symbolablibrary.models

/**
 * Holds the note filter choices: a favorites flag plus name-to-enabled maps for type, topic and
 * tag. The maps are LinkedHashMaps, so toString, and through it equals, follows insertion order.
 */
class NoteSelectionFilter {
    var filterFavorites: Boolean = false
    var typeFilter: MutableMap<String, Boolean> = LinkedHashMap()
    var topicFilter: MutableMap<String, Boolean> = LinkedHashMap()
    var tagFilter: MutableMap<String, Boolean> = LinkedHashMap()

    /**
     * Each map is copied into a new one, so changing the copy's maps leaves this filter unchanged.
     */
    fun copy(): NoteSelectionFilter {
        val selectionFilter = NoteSelectionFilter()
        selectionFilter.filterFavorites = filterFavorites
        selectionFilter.typeFilter = typeFilter.toMutableMap()
        selectionFilter.topicFilter = topicFilter.toMutableMap()
        selectionFilter.tagFilter = tagFilter.toMutableMap()
        return selectionFilter
    }

    /**
     * True when favorites is off and every entry in all three maps is false. Empty maps count as
     * unfiltered.
     */
    fun isUnfiltered(): Boolean {
        return !filterFavorites && listOf(
            typeFilter,
            topicFilter,
            tagFilter
        ).all { filterMap ->
            filterMap.all { entry ->
                !entry.value
            }
        }
    }

    /**
     * Two filters are equal when they list the same enabled names in the same order. Disabled
     * entries do not affect the result.
     */
    override fun equals(other: Any?): Boolean {
        return other.toString() == this.toString()
    }

    override fun hashCode(): Int {
        var result = filterFavorites.hashCode()
        result = 31 * result + typeFilter.hashCode()
        result = 31 * result + topicFilter.hashCode()
        result = 31 * result + tagFilter.hashCode()
        return result
    }

    // Tab-separated names of all enabled filters
    override fun toString(): String {
        // For example, type {A=true, B=false}, tag {x=true} and favorites on give
        // "A\tx\tFavorite". Favorite always comes last.
        return listOf(
            typeFilter,
            topicFilter,
            tagFilter,
            mapOf<String, Boolean>("Favorite" to filterFavorites)
        ).flatMap {
            it.filterValues { it }.map { it.key }
        }.joinToString(separator = "\t")
    }
}
