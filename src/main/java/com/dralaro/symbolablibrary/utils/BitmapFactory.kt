/*
 * Turns a data URL into a Bitmap by Base64-decoding the text from its first comma onward and
 * passing the bytes to the platform decoder; the input must contain a comma.
 */
package com.dralaro.symbolablibrary.utils

import android.graphics.Bitmap
import android.util.Base64

class BitmapFactory {
    companion object {
        fun decodeDataUrl(dataUrl: String): Bitmap {
            val encodedBytes = dataUrl.substring(dataUrl.indexOf(",")).toByteArray()
            val imageAsBytes = Base64.decode(encodedBytes, 0)
            return android.graphics.BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.size)
        }
    }
}
