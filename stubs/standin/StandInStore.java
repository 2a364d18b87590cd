// Stand-in for the Play Store behind Google Play Billing, which can't be had here: the store the
// stubbed com.android.billingclient.api.BillingClient talks to.
package standin;

import android.app.Activity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A store with no plans on sale and nothing bought: every answer is unpaid unless a test's own
 * call ({@link #setPurchased}) gives the user a purchase. It keeps each billing flow the app
 * launches for tests to read. State belongs to the newest client (one per app).
 */
public final class StandInStore {
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final List<List<String>> launches = new ArrayList<>();

    private StandInStore() {
    }

    /** The user owns this product (a subscription bought on this or another device). */
    public static synchronized void setPurchased(String productId) {
        purchases.add(new Purchase(productId, "standin-" + productId, Purchase.PurchaseState.PURCHASED));
    }

    /** The product ids of each billing flow launched so far, oldest first. */
    public static synchronized List<List<String>> launches() {
        return new ArrayList<>(launches);
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    /** The client BillingClient.Builder.build() returns; listeners are called at once. */
    public static final class Client extends BillingClient {
        private final PurchasesUpdatedListener listener;
        private boolean ready;

        public Client(PurchasesUpdatedListener listener) {
            this.listener = listener;
            synchronized (StandInStore.class) {
                purchases.clear();
                launches.clear();
            }
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void startConnection(BillingClientStateListener l) {
            // The real client binds to the Play service and reports setup later.
            ready = true;
            l.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
            l.onProductDetailsResponse(result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED, ""),
                    Collections.<ProductDetails>emptyList());
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
            List<Purchase> owned;
            synchronized (StandInStore.class) {
                owned = new ArrayList<>(purchases);
            }
            l.onQueryPurchasesResponse(result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED, ""), owned);
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            List<String> ids = new ArrayList<>();
            for (ProductDetails d : params.productDetails()) {
                ids.add(d.getProductId());
            }
            synchronized (StandInStore.class) {
                launches.add(ids);
            }
            BillingResult answer = !ready ? result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected")
                    : ids.isEmpty() ? result(BillingResponseCode.ITEM_UNAVAILABLE, "nothing on sale")
                    : result(BillingResponseCode.USER_CANCELED, "");
            // Unlike the real library, which reports after the user leaves the Play purchase
            // screen, this reports before launchBillingFlow returns, and never as a purchase.
            listener.onPurchasesUpdated(answer, null);
            return answer;
        }
    }
}
