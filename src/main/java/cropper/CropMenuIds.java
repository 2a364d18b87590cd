package cropper;

/**
 * Holds the crop menu resource id as a plain constant.
 */
public abstract class CropMenuIds {
	public static final int crop_image_menu = R.menu.crop_image_menu;
}
