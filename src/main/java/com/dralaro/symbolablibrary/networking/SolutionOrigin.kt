/*
 * Holds string constants labelling where a solution came from, such as typed input, OCR, examples,
 * history, practice or notebook. Each constant's value equals its own name, so it can be sent or
 * compared as plain text.
 */
package com.dralaro.symbolablibrary.networking

object SolutionOrigin {
    const val unknown = "unknown"
    const val input = "input"
    const val dym = "dym"
    const val ocr = "ocr"
    const val ocrSolution = "ocrSolution"
    const val graphingCalculatorSolution = "graphingCalculatorSolution"
    const val example = "example"
    const val history = "history"
    const val practice = "practice"
    const val related = "related"
    const val crop = "crop"
    const val notebook = "notebook"
    const val notebookcache = "notebookcache"
    const val sharedlink = "sharedlink"
}
