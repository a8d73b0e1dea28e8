/*
 * Runs the purchase of the product named by R.string.product_id. The buy button logs an analytics
 * event and launches the billing flow. The client reports back through onPurchasesUpdated, which
 * updates the status text and, on success, the stored flag.
 */
package commentary.bible;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Sells the remove-ads product. Only a purchase the store confirms sets "isPurchased", which
 * turns the ads and the exit ad off.
 */
public class PurchaseActivity extends BaseActivity implements PurchasesUpdatedListener {

    private BillingClient billingClient;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        status = (TextView) findViewById(R.id.purchaseStatus);
        // Registering this activity as the listener is what routes purchase results to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        findViewById(R.id.purchaseBuy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.INSTANCE.logEvent(PurchaseActivity.this, "Purchase", "Click", "Buy");
                // The event is logged before the flow launches, so it counts every click,
                // including ones that later fail.
                billingClient.launchBillingFlow(PurchaseActivity.this, BillingFlowParams.newBuilder().setSku(getString(R.string.product_id)).build());
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A null purchase list, or any response code other than OK, falls straight through to the
        // failure text.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getSku().equals(getString(R.string.product_id))) {
                    // One matching purchase is enough. Returning here keeps the failure text below
                    // from overwriting the success text.
                    ActivityHelper.INSTANCE.getAppPreferences(this).edit().putBoolean("isPurchased", true).apply();
                    status.setText(R.string.purchase_done);
                    return;
                }
            }
        }
        // This is also reached when purchases arrive but none of them has the product id; the flag
        // is left unchanged.
        status.setText(R.string.purchase_failed);
    }
}
