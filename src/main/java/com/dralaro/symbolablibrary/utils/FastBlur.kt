/*
 * Declares an empty singleton object with no members or state.
 */
package com.dralaro.symbolablibrary.utils

object FastBlur
