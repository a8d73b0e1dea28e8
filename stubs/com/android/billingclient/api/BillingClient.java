/*
 * Stand-in for the Google Play Billing library: no store can be reached here, so every purchase
 * answers BILLING_UNAVAILABLE (unpaid). Only a test may change the answer, with setTestResponse.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    private static int testResponse = BillingResponseCode.BILLING_UNAVAILABLE;
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the answer the next purchases get. */
    public static void setTestResponse(int responseCode) {
        testResponse = responseCode;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** The store answers later, on the main thread, through the listener. */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        final BillingResult result = new BillingResult(testResponse);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, result.getResponseCode() == BillingResponseCode.OK
                        ? Collections.singletonList(new Purchase(params.getSku())) : null);
            }
        });
        return result;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
