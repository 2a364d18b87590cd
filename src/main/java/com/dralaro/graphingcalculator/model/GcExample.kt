/*
 * Plain holder for one example's id, zoom, functions text and topic and title maps. Only id,
 * functions and titles have getters. Fields start as null, 0.0 or empty maps.
 */
package com.dralaro.graphingcalculator.model

class GcExample
{
    private var id: String? = null
    private var zoom: Double = 0.0
    private var functions: String? = null
    private var topics: HashMap<String, String> = HashMap()
    private var titles: HashMap<String, String> = HashMap()

    fun getFunctions(): String?
    {
        return functions
    }

    fun getId(): String?
    {
        return id
    }

    // Returns the stored map itself, so a caller's changes show up in this object.
    fun getTitles(): HashMap<String, String>
    {
        return titles
    }
}
