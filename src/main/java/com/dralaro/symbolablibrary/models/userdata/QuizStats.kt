/*
 * Summarizes quiz results with counts, averages and totals. scoreAve is the only Double; every
 * other figure, the other averages included, is an Int, and noData is a flag defaulting to false.
 */
package com.dralaro.symbolablibrary.models.userdata

data class QuizStats(private val count: Int = 0,
                     private val submitted: Int = 0,
                     private val scoreAve: Double = 0.0,
                     private val timeAve: Int = 0,
                     private val problemsCount: Int = 0,
                     private val correctAve: Int = 0,
                     private val partiallyCorrectAve: Int = 0,
                     private val correctCount: Int = 0,
                     private val partiallyCorrectCount: Int = 0,
                     private val noData: Boolean = false,
                     private val totalTime: Int = 0)
