/*
 * Declares an empty singleton object that holds no constants.
 */
package com.dralaro.symbolablibrary

object Constants
