package com.dralaro.symbolablibrary.models.commands

import com.google.gson.annotations.SerializedName

import java.util.HashMap

/**
 * One button's entry from buttons_map.json; Gson fills the fields by reflection, with
 * additionalLatex read from the "additional_latex" key.
 */
class ButtonsCommands {

    private var display = HashMap<String, String>()
    private var input = HashMap<String, String>()
    private var moveback = 0

    @SerializedName("additional_latex")
    private var additionalLatex: String? = null

    fun getAdditionalLatex(): String? {
        return additionalLatex
    }

    fun getDisplay(): HashMap<String, String> {
        return display
    }

    fun getInput(): HashMap<String, String> {
        return input
    }
}
