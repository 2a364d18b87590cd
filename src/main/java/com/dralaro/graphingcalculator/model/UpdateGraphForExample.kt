/*
 * Callback contract through which an example's LaTeX is delivered, either as functions or as a
 * topic.
 */
package com.dralaro.graphingcalculator.model

interface UpdateGraphForExample
{
    fun updateFunctions(latex: String)
    fun updateTopic(latex: String)
}
