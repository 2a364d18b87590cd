/*
 * Exposes AppCompat's abc_vector_test drawable id as a constant.
 */
package drawables;

import androidx.appcompat.R;

public abstract class DrawableIds {
	public static final int abc_vector_test = R.drawable.abc_vector_test;
}
