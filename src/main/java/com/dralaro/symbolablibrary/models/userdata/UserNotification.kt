/*
 * Models one user notification read from JSON, with the _id key mapped to id through
 * @SerializedName, plus a type, url, date, seen and dismissed flags, group and udid references,
 * two free strings and a template name. A private map links each of 15 template names to a string
 * resource id in the library's R class.
 */
package com.dralaro.symbolablibrary.models.userdata

import com.google.gson.annotations.SerializedName
import com.dralaro.symbolablibrary.R as AppResources
import java.util.Date

data class UserNotification(private val type: UserNotificationType? = null,
                            private val url: String? = null,
                            @SerializedName("_id") private val id: String? = null,
                            private val date: Date? = null,
                            private val seen: Boolean = false,
                            private val dismissed: Boolean = false,
                            private val groupId: String? = null,
                            private val udid: String? = null,
                            private val str1: String? = null,
                            private val str2: String? = null,
                            private val template: String? = null) {

    /**
     * Declared in the body rather than the constructor, so it is left out of the generated equals,
     * hashCode, copy and toString. Keys are compared exactly, so a null or unlisted template name
     * gets null from a lookup.
     */
    private val templateLookup = mapOf(
        "GroupAddedNotication" to AppResources.string.GroupAddedNotication,
        "GroupJoinedNotification" to AppResources.string.GroupJoinedNotification,
        "MultiGroupJoinedNotification" to AppResources.string.MultiGroupJoinedNotification,
        "GroupRemoveNotification" to AppResources.string.GroupRemoveNotification,
        "AssignedQuizNotification" to AppResources.string.AssignedQuizNotification,
        "AssignedTaskNotification" to AppResources.string.AssignedTaskNotification,
        "SubmittedQuizNotification" to AppResources.string.SubmittedQuizNotification,
        "MultiSubmittedQuizNotification" to AppResources.string.MultiSubmittedQuizNotification,
        "SubmittedTaskNotification" to AppResources.string.SubmittedTaskNotification,
        "MultiSubmittedTaskNotification" to AppResources.string.MultiSubmittedTaskNotification,
        "TipNotification" to AppResources.string.TipNotification,
        "NotebookCommentNotification" to AppResources.string.NotebookCommentNotification,
        "MultiNotebookCommentNotification" to AppResources.string.MultiNotebookCommentNotification,
        "GroupCommentNotification" to AppResources.string.GroupCommentNotification,
        "MultiGroupCommentNotification" to AppResources.string.MultiGroupCommentNotification
    )
}
