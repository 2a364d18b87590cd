package com.dralaro.symbolablibrary.models.userdata

/**
 * All counters default to 0, so absent totals read as zero rather than unknown.
 */
data class AggregatedProblemData(
    // time/correctness/viewing
    private val secondsTotal: Long = 0, // total time viewing problem
    private val graphViewsTotal: Long = 0, //total number of times graph was viewed
    private val attemptsTotal: Long = 0, //total number of attempts to answer
    private val correctTotal: Long = 0, //number of times correctly answered
    private val hintsTotal: Long = 0, //number of times hints were used
    private val skippedTotal: Long = 0, //number of times skipped

    // problem/user data
    private val isQuizProblem: Boolean = false,  //did the correct answer show up in a quiz?
    private val users: Long = 0, //number of users that have attempted this problem

    private val problem: String? = null
)
