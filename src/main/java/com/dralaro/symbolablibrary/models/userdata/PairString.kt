/*
 * Holds three optional strings, fst, snd and trd, all defaulting to null.
 */
package com.dralaro.symbolablibrary.models.userdata

data class PairString(private val fst: String? = null,
                      private val snd: String? = null,
                      private val trd: String? = null)
