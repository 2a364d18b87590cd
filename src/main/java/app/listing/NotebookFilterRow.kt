/*
 * The common base for filter list rows, holding the text that both headers and options display.
 */
package app.listing

abstract class NotebookFilterRow(text: String) {
    val display: String = text
}
