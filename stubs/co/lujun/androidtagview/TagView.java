// Stand-in for the unserved library co.lujun:androidtagview: only the listener its callers implement.
package co.lujun.androidtagview;

public class TagView {
	/** Taps on one tag of a TagContainerLayout; position is the tag's index. */
	public interface OnTagClickListener {
		void onTagClick(int position, String text);

		void onTagCrossClick(int position);
	}
}
