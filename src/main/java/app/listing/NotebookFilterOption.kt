/*
 * A checkable filter row that carries its checked state, its category kind and the key that
 * identifies it within that category.
 */
package app.listing

class NotebookFilterOption(display: String,
                           val checked: Boolean,
                           val kind: NoteFilterKind,
                           val identifier: String
) : NotebookFilterRow(display)
