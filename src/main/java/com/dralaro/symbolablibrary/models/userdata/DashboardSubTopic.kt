/*
 * Holds one subtopic's progress: an optional id, a percentage defaulting to zero, and finished and
 * attempted flags.
 */
package com.dralaro.symbolablibrary.models.userdata

data class DashboardSubTopic(private val id: String? = null,
                             private val progressPercentage: Int = 0,
                             private val isFinished: Boolean = false,
                             private val isAttempted: Boolean = false)
