/* Stand-in for the Google Play Billing library (see BillingClient): hears the store's answer. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
