/*
 * Inflates the download-app screen's layout and holds its root FrameLayout with the button, images
 * and texts inside it, so a fragment reads its views through fields instead of repeated lookups.
 * inflate is the only way to build one. It inflates the layout detached and attaches it to the
 * parent only when asked. It then finds each view by id and passes the root and all six views to
 * the private constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.dralaro.symbolablibrary.R;

/**
 * View binding for res/layout/fragment_download_app.xml, written the way Android's view binding
 * generates it (the project's build has no view binding step): the root and the views
 * DownloadAppFragment reads.
 */
public final class FragmentDownloadAppBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button bDownload;

  @NonNull
  public final ImageView ivAppSymbol;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final TextView tVappNotInstall;

  @NonNull
  public final TextView tvAppName;

  /**
   * Private, so every binding comes from inflate, which pairs each field with the view of its id
   * in one inflated tree.
   */
  private FragmentDownloadAppBinding(@NonNull FrameLayout rootView, @NonNull Button bDownload,
      @NonNull ImageView ivAppSymbol, @NonNull ImageView ivBack, @NonNull ImageView ivBackground,
      @NonNull TextView tVappNotInstall, @NonNull TextView tvAppName) {
    this.rootView = rootView;
    this.bDownload = bDownload;
    this.ivAppSymbol = ivAppSymbol;
    this.ivBack = ivBack;
    this.ivBackground = ivBackground;
    this.tVappNotInstall = tVappNotInstall;
    this.tvAppName = tvAppName;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDownloadAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that the layout's own FrameLayout comes back; attaching
    // inside inflate would return the parent instead, and the cast below would not hold.
    View root = inflater.inflate(R.layout.fragment_download_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The cast holds only while the layout's root element is a FrameLayout; the six lookups fill
    // the constructor's arguments in the order the fields are declared.
    return new FragmentDownloadAppBinding((FrameLayout) root,
        root.findViewById(R.id.b_download), root.findViewById(R.id.iv_app_symbol),
        root.findViewById(R.id.iv_back), root.findViewById(R.id.iv_background),
        root.findViewById(R.id.tVapp_not_install), root.findViewById(R.id.tv_app_name));
  }
}
