/*
 * Sets the image cropper to a locked square crop with guidelines shown.
 */
package app.accountsettings

import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView

class CropOptionsConfigurator : (CropImageOptions) -> Unit {
    override fun invoke(options: CropImageOptions) {
        options.guidelines = CropImageView.Guidelines.ON
        options.aspectRatioX = 1; options.aspectRatioY = 1
        // RESIZE_INSIDE keeps the cropped image within 288 by 288 pixels. With the fixed 1:1
        // ratio, both sides come out equal.
        options.outputRequestWidth = 288; options.outputRequestHeight = 288
        options.outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE
        options.fixAspectRatio = true
    }
}
