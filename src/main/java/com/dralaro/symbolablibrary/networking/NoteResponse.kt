/*
 * Declares an empty class that has no fields or methods.
 */
package com.dralaro.symbolablibrary.networking

class NoteResponse {

}
