/*
 * Describes one topic and nests its subtopics in a string-keyed map, forming the subject, topic
 * and subtopic levels of the dashboard tree.
 */
package com.dralaro.symbolablibrary.models.userdata

data class DashboardTopic(private val id: String? = null,
                          private val isFinished: Boolean = false,
                          private val display: String? = null,
                          private val isAttempted: Boolean = false,
                          private val subTopics: HashMap<String, DashboardSubTopic>? = null)
