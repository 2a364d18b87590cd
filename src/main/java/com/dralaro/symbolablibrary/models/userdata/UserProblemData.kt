package com.dralaro.symbolablibrary.models.userdata

import java.util.Date

/**
 * Every field defaults, so partial backend payloads still construct. batchIndex is null when the
 * problem is outside a quiz set.
 */
data class UserProblemData(  //class for problem-specific user data
    private val problem: String? = null,  //query string returned by backend for this user's attempt
    private val solution: String? = null,
    private val correct: Boolean = false,
    private val problemDisplay: String? = null,
    private val problemTranslation: String? = null,
    private val partiallyMsg: String? = null,  //partially correct message (solve string)
    private val attempts: List<String>? = null,  //individual attempts
    private val date: Date? = null,  //date/time of attempt
    private val lastModified: Date? = null,  //when was this problem last checked?
    private val seconds: Int = 0,  //rough number of seconds spent on this problem
    private val hints: Int = 0,  //number of times hints were used
    private val skips: Int = 0,  //number of times skipped
    private val graphViews: Int = 0,  //number of times graph was viewed
    private val seenInThisQuizSession: Boolean = false,  //has this page ever been submitted before in this quiz session?
    private val isFav: Boolean = false,  //is this problem marked as favorite in the notebook?
    private val stats: AggregatedProblemData? = null,  //this problem's aggregated stats as a pegged object ref
    private val batchIndex: Int? = null  //index in the quiz problem set (i.e., item [x] out of n problems)
)
