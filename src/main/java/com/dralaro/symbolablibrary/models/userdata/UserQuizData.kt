/*
 * Describes a user's quiz with translated names, group details, timing and completion flags, and
 * extends UserSummaryData. Start and end are stored both as Date and as Long, and the JSON _id key
 * maps to id. topic is the only non-null String field, and quizType defaults to Custom.
 */
package com.dralaro.symbolablibrary.models.userdata

import com.google.gson.annotations.SerializedName
import java.util.Date

data class UserQuizData(
    val originalQuizId: String? = null,
    val problemsCount: Int = 0,
    val quizType: QuizType = QuizType.Custom,
    val levelTranslation: String? = null,
    val analysis: PairString? = null,
    val topicTranslation: String? = null,
    val subject: String? = null,
    val nameTranslation: String? = null,
    val display: String? = null,

    val cancelled: Boolean = false,
    val name: String? = null,
    val completed: Boolean = false,
    val groupId: String? = null,
    val start: Date? = null,
    val end: Date? = null,
    val assigned: Boolean = false,
    @SerializedName("_id") val id: String? = null,
    val quizName: String? = null,
    val shortDisplay: String? = null,
    val endLong: Long = 0,
    val startLong: Long = 0,
    val groupName: String? = null,
    val udid: String? = null,
    val topic: String = "",
    val level: String? = null
) : UserSummaryData()
