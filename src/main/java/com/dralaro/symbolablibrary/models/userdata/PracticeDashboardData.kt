/*
 * Aggregates a practice dashboard: quizzes, string-keyed subtopic data, user groups, counters for
 * problems, quizzes, seconds, average score and crowns, and the subject tree built from
 * DashboardSubject, DashboardTopic and DashboardSubTopic. Every parameter has a default, so Kotlin
 * generates a no-argument constructor yielding empty collections, zero counters and null page and
 * topic name.
 */
package com.dralaro.symbolablibrary.models.userdata

data class PracticeDashboardData(private val quizzes: List<UserQuizData> = emptyList(),
                                 private val subTopics: Map<String, UserSubTopicData> = emptyMap(),
                                 private val userGroups: List<UserGroup> = emptyList(),
                                 private val totalProblems: Int = 0,
                                 private val seconds: Int = 0,
                                 private val totalCompletedProblems: Int = 0,
                                 private val totalQuizzes: Int = 0,
                                 private val totalCompletedQuizzes: Int = 0,
                                 private val aveQuizScore: Int = 0,
                                 private val actualCrowns: Int = 0,
                                 private val possibleCrowns: Int = 0,
                                 private val subjectTree: HashMap<String, DashboardSubject> = HashMap(),
                                 private val page: String? = null,
                                 private val topicName: String? = null)
