/*
 * Defines one opaque color constant, packed as an ARGB int by Color.rgb.
 */
package cropper;

import android.graphics.Color;

public abstract class CropColors {
	public static final int guideColor = Color.rgb(0x99, 0x33, 0x99);
}
