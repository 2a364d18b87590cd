package com.dralaro.symbolablibrary.models.userdata

import com.google.gson.annotations.SerializedName

/**
 * The "_id" key from JSON maps to id. allowed defaults to true, so a missing value permits the
 * problem.
 */
data class PracticeProblemHolder(  //class for problem attempts
    private val correctCount: Int = 0,
    @SerializedName("_id") private val id: String? = null,
    private val problem: UserProblemData? = null,
    private val attempts: Int = 0,  //how many times was the user able to attempt the problem?
    private val plot: Any? = null,
    private val isPartialAnswer: Boolean = false,  //can the user provide partial credit AND submit another attempt
    private val isFav: Boolean = false,  //is this problem marked as favorite in the notebook?
    private val index: Int = 0,  //index of the problem's position in the adaptive quiz
    private val rawProblemHolderContent: String? = null,
    private val requiredCorrect: Int = 0,
    private val totalProblems: Int = 0,
    internal val allowed: Boolean = true,
    internal val isAdaptive: Boolean = false,  //is this problem part of a adaptive quiz group?
    private val isWorkedOn: Boolean = false //has this page ever been submitted before in this quiz session?
)
