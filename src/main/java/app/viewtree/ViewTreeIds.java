/*
 * Holds one resource id constant, assigned in a static initializer.
 */
package app.viewtree;

// Resource id constants.
public abstract class ViewTreeIds {

    public static final int view_tree_view_model_store_owner;

    static {
        view_tree_view_model_store_owner = 0x7f090471;
    }
}
