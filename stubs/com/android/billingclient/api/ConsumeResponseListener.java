// Stand-in for Google Play Billing: nothing is ever bought; only a test's own call adds an owned purchase.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
