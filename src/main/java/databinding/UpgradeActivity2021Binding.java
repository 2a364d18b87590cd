/*
 * Inflates the 2021 upgrade screen's layout and exposes its root FrameLayout, the loading spinner
 * FrameLayout and six text views as fields. inflate builds the tree with no parent and hands it to
 * bind, which looks up every view through required. A layout lacking any of the seven ids
 * therefore fails at once with an exception that names the id, instead of leaving a null field to
 * fail later where it is read.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.dralaro.symbolablibrary.R;

/**
 * View binding for res/layout/upgrade_activity_2021.xml, written the way Android's view binding
 * generates it (the project's build has no view binding step): the root and the views
 * UpgradeActivity2021 reads.
 */
public final class UpgradeActivity2021Binding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout loadingSpinner;

  @NonNull
  public final TextView newTerms;

  @NonNull
  public final TextView noticeLineOne;

  @NonNull
  public final TextView noticeLineTwo;

  @NonNull
  public final TextView priceCodeNotification;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final TextView termsConditions;

  private UpgradeActivity2021Binding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout loadingSpinner, @NonNull TextView newTerms,
      @NonNull TextView noticeLineOne, @NonNull TextView noticeLineTwo,
      @NonNull TextView priceCodeNotification, @NonNull TextView privacyPolicy,
      @NonNull TextView termsConditions) {
    this.rootView = rootView;
    this.loadingSpinner = loadingSpinner;
    this.newTerms = newTerms;
    this.noticeLineOne = noticeLineOne;
    this.noticeLineTwo = noticeLineTwo;
    this.priceCodeNotification = priceCodeNotification;
    this.privacyPolicy = privacyPolicy;
    this.termsConditions = termsConditions;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpgradeActivity2021Binding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater returns the layout's own root, which bind casts to
    // FrameLayout; that root gets no LayoutParams from its XML width and height until it is added
    // to a parent.
    View root = inflater.inflate(R.layout.upgrade_activity_2021, null, false);
    return bind(root);
  }

  @NonNull
  private static UpgradeActivity2021Binding bind(@NonNull View rootView) {
    // Arguments are evaluated left to right, so when several ids are missing the exception names
    // the first of them in this order, starting from loading_spinner.
    return new UpgradeActivity2021Binding((FrameLayout) rootView,
        required(rootView, R.id.loading_spinner), required(rootView, R.id.new_terms),
        required(rootView, R.id.notice_line_one), required(rootView, R.id.notice_line_two),
        required(rootView, R.id.price_code_notification), required(rootView, R.id.privacy_policy),
        required(rootView, R.id.terms_conditions));
  }

  /** Like the generated bind: a view missing from the layout is an error naming its id. */
  @NonNull
  private static <T extends View> T required(@NonNull View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      // getResourceName gives the id's full package:type/name form, so with new_terms absent the
      // message ends in id/new_terms.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return view;
  }
}
