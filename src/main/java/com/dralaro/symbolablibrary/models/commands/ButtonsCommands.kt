/*
 * Gson model for one button entry: display and input maps, a moveback count, and optional
 * additional_latex text.
 */
package com.dralaro.symbolablibrary.models.commands

import com.google.gson.annotations.SerializedName

import java.util.HashMap

class ButtonsCommands {

    var display = HashMap<String, String>()
    var input = HashMap<String, String>()
    var moveback = 0

    @SerializedName("additional_latex")
    var additionalLatex: String? = null
}
