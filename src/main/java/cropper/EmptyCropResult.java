/*
 * Crop result subclass whose constructor passes all eight values unchanged to CropResultBase.
 */
package cropper;

import android.graphics.Rect;
import android.net.Uri;

public final class EmptyCropResult extends CropResultBase {
	/**
	 * Shared cancellation result with null URIs and rects, empty crop points, zeroed i2 and i3,
	 * and only the error set.
	 */
	public static final EmptyCropResult EMPTY = new EmptyCropResult(
		null, null, new CropException("crop: cropping has been cancelled by the user"),
		new float[0], null, null, 0, 0
	);

	public EmptyCropResult(Uri imageUri, Uri uri, Exception error, float[] cropPoints, Rect rect, Rect wholeImageRect, int i2, int i3) {
		super(imageUri, uri, error, cropPoints, rect, wholeImageRect, i2, i3);
	}
}
