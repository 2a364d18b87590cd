package com.dralaro.symbolablibrary.models.database

import java.util.Date

/**
 * In-memory form of one notebook entry; every field is nullable because NoteDb fills it from a
 * cursor row where any column may be null.
 */
open class Note {
    private var problem: String? = null
    private var dralaroQuestion: String? = null
    private var display: String? = null
    private var remoteId: String? = null
    private var savedFrom: String? = null
    private var topic: String? = null
    /**
     * Kept for storage only: it has a setter but no getter.
     */
    private var lastChange: Date? = null
    private var lastCached: Date? = null
    /**
     * NoteDb sets this from the ISFAVORITE column, so a stored 1 is true and any other value,
     * including null, is false.
     */
    private var isFavorite: Boolean? = null
    private var graph: String? = null
    private var notes: String? = null
    private var url: String? = null

    /**
     * Empty unless a query loaded tags; an empty set does not mean the note has no tags.
     */
    private var tags: Set<String> = setOf()

    fun getDisplay(): String? {
        return display
    }

    fun getGraph(): String? {
        return graph
    }

    fun getNotes(): String? {
        return notes
    }

    fun getProblem(): String? {
        return problem
    }

    fun getRemoteId(): String? {
        return remoteId
    }

    fun getSavedFrom(): String? {
        return savedFrom
    }

    fun getDralaroQuestion(): String? {
        return dralaroQuestion
    }

    fun getTags(): Set<String> {
        return tags
    }

    fun getTopic(): String? {
        return topic
    }

    fun getUrl(): String? {
        return url
    }

    fun getIsFavorite(): Boolean? {
        return isFavorite
    }

    fun setDisplay(display: String?) {
        this.display = display
    }

    fun setIsFavorite(isFavorite: Boolean?) {
        this.isFavorite = isFavorite
    }

    fun setGraph(graph: String?) {
        this.graph = graph
    }

    fun setLastCached(lastCached: Date?) {
        this.lastCached = lastCached
    }

    fun setLastChange(lastChange: Date?) {
        this.lastChange = lastChange
    }

    fun setNotes(notes: String?) {
        this.notes = notes
    }

    fun setProblem(problem: String?) {
        this.problem = problem
    }

    fun setRemoteId(remoteId: String?) {
        this.remoteId = remoteId
    }

    fun setSavedFrom(savedFrom: String?) {
        this.savedFrom = savedFrom
    }

    fun setDralaroQuestion(dralaroQuestion: String?) {
        this.dralaroQuestion = dralaroQuestion
    }

    fun setTags(tags: Set<String>) {
        this.tags = tags
    }

    fun setTopic(topic: String?) {
        this.topic = topic
    }

    fun setUrl(url: String?) {
        this.url = url
    }
}
