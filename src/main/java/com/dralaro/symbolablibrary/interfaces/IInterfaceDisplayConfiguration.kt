/*
 * Describes how the notebook is shown: one of three display styles, plus flags for sync and
 * prompting.
 */
package com.dralaro.symbolablibrary.interfaces

interface IInterfaceDisplayConfiguration
{
    enum class NotebookDisplayStyle
    {
        PromptForSignIn,
        Limited,
        Unlimited
    }

    fun getDisplayStyle(): NotebookDisplayStyle

    fun isSyncEnabled(): Boolean

    fun isPromptEnabled(): Boolean

    companion object
}
