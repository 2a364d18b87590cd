// Stand-in for AndroidX's ViewBinding (androidx.databinding:viewbinding), which the package
// registry does not serve: the one interface the image cropper's generated bindings implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
