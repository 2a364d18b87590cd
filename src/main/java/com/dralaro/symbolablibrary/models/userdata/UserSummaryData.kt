/*
 * Abstract base holding a list of problem records and the aggregate counts and score that
 * subclasses share.
 */
package com.dralaro.symbolablibrary.models.userdata

abstract class UserSummaryData {
    private var problems: List<UserProblemData> = emptyList()
    private var hintsTotal = 0
    private var incorrectTotal = 0
    private var partiallyCorrectTotal = 0
    private var skippedTotal = 0
    private var correctTotal = 0
    private var attemptsTotal = 0
    private var graphViewsTotal = 0
    private var score = 0.0
    private var answeredTotal = 0

}
