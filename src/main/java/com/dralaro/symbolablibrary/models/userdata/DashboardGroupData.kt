/*
 * Groups quiz stats, notifications, submitted quizzes and subtopics into four nullable private
 * fields.
 */
package com.dralaro.symbolablibrary.models.userdata

data class DashboardGroupData (
    private val quizStats: QuizStats?,
    private val notifications: List<UserNotification>?,
    private val submittedQuizzes: List<UserQuizData>?,
    private val submittedSubtopics: List<UserSubTopicData>?
)
