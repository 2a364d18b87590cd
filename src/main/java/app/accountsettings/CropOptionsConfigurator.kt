package app.accountsettings

import com.canhub.cropper.CropImageView
import cropper.CropOptionsBuilder

/**
 * Crops to a square, fixed at 1:1, and scales the result to fit within 288 by 288 pixels.
 */
class CropOptionsConfigurator : (CropOptionsBuilder) -> Unit {
    override fun invoke(optionsBuilder: CropOptionsBuilder) {
        optionsBuilder.setGuidelines(CropImageView.Guidelines.ON)
            .setAspectRatio(1, 1)
            .setRequestedSize(288, 288, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
            .setFixAspectRatio(true)
    }
}
