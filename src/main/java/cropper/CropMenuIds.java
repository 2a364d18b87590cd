/*
 * Re-exposes the cropper library's menu resource id as a plain constant.
 */
package cropper;

import com.canhub.cropper.R;

public abstract class CropMenuIds {
	public static final int crop_image_menu = R.menu.crop_image_menu;
}
