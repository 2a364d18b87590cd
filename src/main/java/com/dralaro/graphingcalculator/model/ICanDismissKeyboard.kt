/*
 * Contract for a component that can be told to hide its keyboard through one call.
 */
package com.dralaro.graphingcalculator.model

interface ICanDismissKeyboard
{

    fun dismissKeyboard()

}
