/*
 * Describes one subject with its attempted flag, display text and a map of topics keyed by string.
 */
package com.dralaro.symbolablibrary.models.userdata

data class DashboardSubject(private val id: String? = null,
                            private val isSubjectAttempted: Boolean = false,
                            private val display: String? = null,
                            private val topics: HashMap<String, DashboardTopic>? = null)
