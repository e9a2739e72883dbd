// Stand-in for Google Play Billing: nothing is ever bought; only a test's own call adds an owned purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers on the main looper, as the real client does. Products are the ids asked for, with the
 * price text a test set ("" otherwise). The billing flow always ends unpaid (USER_CANCELED).
 */
public class BillingClient {
    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    private static final List<Purchase> owned = new ArrayList<>();
    private static final Map<String, String> prices = new HashMap<>();
    private static int tokens;

    /** For tests only: the store then holds an owned, unacknowledged in-app purchase of productId. */
    public static synchronized void addTestPurchase(String productId) {
        owned.add(new Purchase(productId, "test-token-" + (++tokens) + "-" + productId, System.currentTimeMillis()));
    }

    /** For tests only: the formatted price the store answers for productId. */
    public static synchronized void setTestPrice(String productId, String formattedPrice) {
        prices.put(productId, formattedPrice);
    }

    /** For tests only: forgets every purchase and price set by tests. */
    public static synchronized void clearTestData() {
        owned.clear();
        prices.clear();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored; the real client uses it to reach Google Play.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A no-op here; the real builder enables pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Always OK with no connection made, and no disconnect is ever reported; the real client
        // reports the actual setup result.
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> details = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product p : params.getProductList()) {
                // The real client leaves out ids Google Play does not know; here every id gets
                // details.
                String price = prices.containsKey(p.getProductId()) ? prices.get(p.getProductId()) : "";
                details.add(new ProductDetails(p.getProductId(), p.getProductType(), price));
            }
        }
        main.post(() -> l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            if (ProductType.INAPP.equals(params.getProductType())) purchases.addAll(owned);
        }
        main.post(() -> l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen opens, unlike the real client, which shows Google Play's purchase
        // flow.
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        boolean removed;
        synchronized (BillingClient.class) {
            removed = owned.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        }
        int code = removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> l.onConsumeResponse(new BillingResult(code), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Purchase found = null;
        synchronized (BillingClient.class) {
            for (Purchase p : owned) if (p.getPurchaseToken().equals(params.getPurchaseToken())) found = p;
            if (found != null) found.acknowledged = true;
        }
        int code = found != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> l.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }
}
