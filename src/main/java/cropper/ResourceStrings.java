/*
 * Gathers string resource ids reachable through the cropper library's R class into one set of int
 * constants. Each field copies its id when the class initializes, so callers read the same value
 * as R.string and no text is loaded here. Turning an id into text still needs a Context or
 * Resources.
 */
package cropper;

import com.canhub.cropper.R;

public abstract class ResourceStrings {
	/**
	 * Action bar and action mode labels with the abc_ prefix, listed under the cropper R class
	 * beside the library's own strings.
	 */
	public static final int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
	public static final int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
	public static final int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
	public static final int abc_action_mode_done = R.string.abc_action_mode_done;
	public static final int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
	public static final int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
	/**
	 * Capitalized on and off labels, kept with the other abc_ strings.
	 */
	public static final int abc_capital_off = R.string.abc_capital_off;
	public static final int abc_capital_on = R.string.abc_capital_on;
	/**
	 * Modifier and key labels for menu shortcuts; abc_prepend_shortcut_label at the end of this
	 * run completes the set.
	 */
	public static final int abc_menu_alt_shortcut_label = R.string.abc_menu_alt_shortcut_label;
	public static final int abc_menu_ctrl_shortcut_label = R.string.abc_menu_ctrl_shortcut_label;
	public static final int abc_menu_delete_shortcut_label = R.string.abc_menu_delete_shortcut_label;
	public static final int abc_menu_enter_shortcut_label = R.string.abc_menu_enter_shortcut_label;
	public static final int abc_menu_function_shortcut_label = R.string.abc_menu_function_shortcut_label;
	public static final int abc_menu_meta_shortcut_label = R.string.abc_menu_meta_shortcut_label;
	public static final int abc_menu_shift_shortcut_label = R.string.abc_menu_shift_shortcut_label;
	public static final int abc_menu_space_shortcut_label = R.string.abc_menu_space_shortcut_label;
	public static final int abc_menu_sym_shortcut_label = R.string.abc_menu_sym_shortcut_label;
	public static final int abc_prepend_shortcut_label = R.string.abc_prepend_shortcut_label;
	/**
	 * Search view hint and the descriptions for its clear, query, search, submit and voice
	 * controls.
	 */
	public static final int abc_search_hint = R.string.abc_search_hint;
	public static final int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
	public static final int abc_searchview_description_query = R.string.abc_searchview_description_query;
	public static final int abc_searchview_description_search = R.string.abc_searchview_description_search;
	public static final int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
	public static final int abc_searchview_description_voice = R.string.abc_searchview_description_voice;
	/**
	 * Share action provider labels and the toolbar collapse label.
	 */
	public static final int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
	public static final int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
	public static final int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;
	/**
	 * Strings of the crop screen itself: its title, the missing-permission message and the crop
	 * menu action.
	 */
	public static final int crop_image_activity_title = R.string.crop_image_activity_title;
	public static final int crop_image_activity_no_permissions = R.string.crop_image_activity_no_permissions;
	public static final int crop_image_menu_crop = R.string.crop_image_menu_crop;
	/**
	 * Labels for choosing an image source from the gallery or the camera, plus the chooser's
	 * title.
	 */
	public static final int pick_image_gallery = R.string.pick_image_gallery;
	public static final int pick_image_camera = R.string.pick_image_camera;
	public static final int pick_image_chooser_title = R.string.pick_image_chooser_title;
	/**
	 * Although these five are named like icons, they come from R.string, so they resolve to
	 * strings, not drawables.
	 */
	public static final int ic_flip_24 = R.string.ic_flip_24;
	public static final int ic_flip_24_horizontally = R.string.ic_flip_24_horizontally;
	public static final int ic_flip_24_vertically = R.string.ic_flip_24_vertically;
	public static final int ic_rotate_left_24 = R.string.ic_rotate_left_24;
	public static final int ic_rotate_right_24 = R.string.ic_rotate_right_24;
	/**
	 * Remaining ids for the search menu title and the notification overflow text.
	 */
	public static final int search_menu_title = R.string.search_menu_title;
	public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
}
