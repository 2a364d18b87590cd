/*
 * Turns a bolts Task holding a data URL into a combined bitmap. The decoded image and a resource
 * background, scaled to the image's width, are passed background first to fragment.combineBitmaps.
 * Any failure is recorded to Crashlytics, shown as a toast, and rethrown.
 */
package app.graph

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.Toast
import bolts.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dralaro.graphingcalculator.R
import com.dralaro.graphingcalculator.fragments.HomeFragment
import com.dralaro.symbolablibrary.utils.DralaroBitmapFactory

class ThumbnailBuilder(private val fragment: HomeFragment) : Function1<Any?, Any?> {

    override fun invoke(arg: Any?): Any? {
        val task = arg as Task<*>
        try {
            // A null result fails the !! check below and goes through the catch like any other
            // error.
            val base64 = task.result as String?
            val appIcon = DralaroBitmapFactory.fromDataUrl(base64!!)
            val background = BitmapFactory.decodeResource(fragment.resources, 2131166000)

            val w = appIcon.width

            val bgW = background.width
            val bgH = background.height
            val scaledW: Int
            val scaledH: Int
            // Scale the background so its shorter side matches the icon width
            if (bgW > bgH) {
                // The background's longer side becomes w and the other side keeps the aspect ratio
                // by integer division. For example, a 400x200 background with a 100-wide image
                // gives 100x50, and a square one gives w by w.
                scaledW = w
                scaledH = bgH * w / bgW
            } else {
                scaledW = bgW * w / bgH
                scaledH = w
            }

            val scaledBg = Bitmap.createScaledBitmap(background, scaledW, scaledH, false)

            val bitmaps = ArrayList<Bitmap>()
            bitmaps.add(scaledBg)
            bitmaps.add(appIcon)

            return fragment.combineBitmaps(bitmaps)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            Toast.makeText(fragment.context, fragment.getString(2131886439), Toast.LENGTH_SHORT).show()
            throw e
        }
    }
}
