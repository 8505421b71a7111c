/*
 * Wraps IabHelper for a single ad-free product. setup creates the helper and starts the billing
 * service; once that succeeds it queries what the user owns. purchase launches the buy flow, and
 * the hosting activity must forward its activity result to handleActivityResult so the helper can
 * finish the purchase. Results come back through inventoryChecked, when the ad-free item is
 * already owned, and purchased, when a purchase completes. setup must run before purchase or
 * handleActivityResult, since both use mHelper, which setup creates and destroy sets to null.
 */
package torlaza.pro.erecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;

class InAppBillingSupporter {
    // (arbitrary) request code for the purchase flow
    static final int INAPP_BILLING_REQUEST_CODE = 1001;
    final static boolean INAPP_BILLING_TEST_CLEAR = false;
    final static boolean INAPP_BILLING_TEST_BUY = false;

    private InAppBillingSupporterListener purchased_listener;
    private InAppBillingSupporterListener inventory_checked_listener;
    IabHelper mHelper;
    final static String SKU_TEST = "android.test.purchased";
    final static String SKU_ADFREE = "erecorder_adfree";

    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * A failed query, or an inventory without the ad-free item, calls nothing, so the listener
     * hears only about ownership.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            if (inventory.hasPurchase(SKU_ADFREE)) {
                inventory_checked_listener.inventoryChecked(SKU_ADFREE);
            }
        }
    };

    // Listener that's called when a purchase finishes
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Only the ad-free and test SKUs reach the listener, and any other SKU is ignored.
        // setPurchasedListener must be called before a purchase completes.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                return;
            }
            if (purchase.getSku().equals(SKU_ADFREE)) {
                purchased_listener.purchased(SKU_ADFREE);
            } else if (purchase.getSku().equals(SKU_TEST)) {

                purchased_listener.purchased(SKU_TEST);
            }
        }
    };

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true when the helper recognised and handled the result, so the caller can skip
        // its own handling.
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void destroy() {
        // The null check lets destroy be called more than once.
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;

    }

    public void setPurchasedListener(InAppBillingSupporterListener _purchased_listener) {
        purchased_listener = _purchased_listener;
    }

    public void setup(Context context, InAppBillingSupporterListener _supporter_listner) {
        // Uses the built-in inventory listener, which reports the ad-free item to the given
        // listener.
        setup(context, mGotInventoryListener, _supporter_listner);
    }

    /**
     * A custom inventory listener replaces the built-in one, so inventoryChecked fires only if
     * that listener calls it. The query runs only after a successful setup; a failed setup reports
     * nothing.
     */
    public void setup(Context context, IabHelper.QueryInventoryFinishedListener inventory_finish_listener, InAppBillingSupporterListener _supporter_listner) {
        final IabHelper.QueryInventoryFinishedListener mInventory_finish_listener = inventory_finish_listener;
        inventory_checked_listener = _supporter_listner;

        mHelper = new IabHelper(context, base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    // IAB is fully set up, now get an inventory of stuff we own.
                    mHelper.queryInventoryAsync(mInventory_finish_listener);
                }
            }
        });
    }

    public void purchase(Activity context) {
        // The request code 1001 must match the code the activity passes to handleActivityResult.
        mHelper.launchPurchaseFlow(context, SKU_ADFREE, INAPP_BILLING_REQUEST_CODE, mPurchaseFinishedListener, "");
    }
}
