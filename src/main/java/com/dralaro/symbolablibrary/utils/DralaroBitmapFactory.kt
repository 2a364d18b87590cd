/*
 * Turns a data URL into a Bitmap by keeping the text from its first comma, Base64-decoding it and
 * handing the bytes to BitmapFactory. With no comma, indexOf gives -1 and substring throws; the
 * error is logged and the whole string is decoded instead.
 */
package com.dralaro.symbolablibrary.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import logging.CrashlyticsLogger

class DralaroBitmapFactory {
    companion object {
        fun fromDataUrl(dataUrl: String): Bitmap {
            var data = dataUrl
            try {
                // For example "abc,XYZ" becomes ",XYZ": the comma itself is kept.
                data = data.substring(data.indexOf(","))
            } catch (ex: StringIndexOutOfBoundsException){
                CrashlyticsLogger.log(FirebaseCrashlytics.getInstance(), Log.ERROR, "BitmapUtils", "${ex.message}, dataUrl=$data")
            }
            val decodedString = Base64.decode(data.toByteArray(), Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
            return bitmap
        }
    }
}
