/*
 * Percent-encodes a string as UTF-8, then reverses URLEncoder's form-style choices: "+" becomes
 * "%20", and ( ) ' ! ~ stay literal, as in JavaScript encodeURIComponent.
 */
package com.dralaro.symbolablibrary.utils

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

object Encoder{

    fun encodeForUrl(string: String): String {
        return try {
            var encodedString = string
            encodedString = URLEncoder.encode(encodedString, "UTF-8")
            encodedString = encodedString.replace("%28", "(").replace("%29", ")")
            // Example: "a b(c)" encodes to "a+b%28c%29", and after these replacements becomes
            // "a%20b(c)".
            encodedString = encodedString.replace("\\+".toRegex(), "%20")
            encodedString = encodedString.replace("%27", "'")
            encodedString = encodedString.replace("%21", "!")
            encodedString = encodedString.replace("%7E", "~")
            encodedString
        } catch (e: UnsupportedEncodingException) {
            string
        }
    }

}
