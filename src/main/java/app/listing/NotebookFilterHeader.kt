/*
 * A section title row in the notebook filter list, which NotebookFilterAdapter maps to view type
 * 0.
 */
package app.listing

class NotebookFilterHeader(text: String) : NotebookFilterRow(text)
