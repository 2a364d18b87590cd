/*
 * A Bolts continuation that chooses its work by the from code. Code 0 casts arg to a
 * UserAccountModel and hands the finished task to onUserInfoFetched, which is how getAccount
 * routes its fetch result back into the model. Any other code ignores arg, treats the task result
 * as a Bitmap, and returns a darkened ARGB_8888 copy drawn through a DARKEN colour filter, or null
 * when there is no bitmap.
 */
package com.dralaro.symbolablibrary.models

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import bolts.Continuation
import bolts.Task

class TaskContinuation<T>(
        private val from: Int,
        private val arg: Any
) : Continuation<T, Any?> {
    override fun then(t: Task<T>): Any? {
        return when (from) {
            0 -> {

                val model = arg as UserAccountModel
                // onUserInfoFetched returns Unit, so the continuation's task carries Unit rather
                // than a useful value.
                model.onUserInfoFetched(t)
            }
            else -> { // darkened copy of the bitmap for the blurring view
                var blurredImageBitmap: Bitmap? = null
                // With a null result nothing is drawn and the branch returns null.
                val unblurredBitmap = t.result as Bitmap?
                if (unblurredBitmap != null) {
                    val overlayColor = Color.parseColor("#66000000")

                    val paint = Paint()
                    // With DARKEN each pixel keeps the darker of itself and the overlay colour, so
                    // the copy is never lighter than the source.
                    val filter: ColorFilter =
                            PorterDuffColorFilter(overlayColor, PorterDuff.Mode.DARKEN)
                    paint.colorFilter = filter

                    // The copy is the same size as the source but always ARGB_8888, whatever
                    // config the source bitmap uses.
                    blurredImageBitmap = Bitmap.createBitmap(
                            unblurredBitmap.width,
                            unblurredBitmap.height,
                            Bitmap.Config.ARGB_8888
                    )
                    val canvas = Canvas(blurredImageBitmap)
                    // Drawing at the origin fills the whole copy, because both bitmaps have the
                    // same dimensions.
                    canvas.drawBitmap(unblurredBitmap, 0f, 0f, paint)
                }
                blurredImageBitmap
            }
        }
    }
}
