/*
 * Drives Google Play billing through a BillingService and a PurchaseObserver registered with
 * ResponseHandler, all held in static fields that onCreate creates. makePurchase sends a purchase
 * request. When the observer later hears that an item is PURCHASED, it rebuilds the product id and
 * queues "purchaseTime productId" through Blammo.addPendingTransaction. A user cancel on a
 * purchase request dismisses the please-wait indicator.
 */
package com.nordanix.blammo;

import android.os.Handler;
import android.util.Log;

public class GoogleIAP implements IAP {

    private static BillingService mBillingService;
    private static Handler mHandler;
    private static GooglePurchaseObserver mGooglePurchaseObserver;

    /**
     * Must run before the other methods, which use the static service and observer it creates; new
     * Handler() binds to the looper of the calling thread.
     */
    public void onCreate() {

        mBillingService = new BillingService();
        mBillingService.setContext(Blammo.instance);
        mHandler = new Handler();
        mGooglePurchaseObserver = new GooglePurchaseObserver(mHandler);

        ResponseHandler.register(mGooglePurchaseObserver);

        mBillingService.checkBillingSupported();

        Blammo.m_purchasingState = 0;
    }

    public void onDestroy() {
        mBillingService.unbind();
        mGooglePurchaseObserver = null;
    }

    /**
     * onStart and onResume both register again the same observer that onCreate created.
     */
    public void onResume() {
        // Register the observer to receive the purchase events
        ResponseHandler.register(mGooglePurchaseObserver);
    }

    public void onStart() {
        // Register the observer to receive the purchase events
        ResponseHandler.register(mGooglePurchaseObserver);
    }

    public boolean isBillingSupported() {
        return mBillingService.checkBillingSupported();
    }

    public boolean makePurchase(String imsProductId, int quantity) {
        Log.i("makePurchase", "makePurchase called on id " + imsProductId);
        // The product id is lowercased before the request; onPurchaseStateChange restores the case
        // of its last segment.
        return mBillingService.requestPurchase(imsProductId.toLowerCase(), null);
    }

    private class GooglePurchaseObserver extends PurchaseObserver {

        public GooglePurchaseObserver(Handler handler) {
            super(Blammo.instance, handler);
        }

        public void onBillingSupported(boolean supported) {
        }

        public void onPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
                final int quantity, long purchaseTime, String developerPayload) {

            Log.i("!!!onPurchaseStateChange!!!", "function called for item " + itemId);

            if (purchaseState == Consts.PurchaseState.PURCHASED) {

                Log.i("!!!onPurchaseStateChange!!!", "itemId: " + itemId);

                //capitalize last element value
                String[] temp = itemId.split("\\.");
                // Example: "pack.gems" becomes "pack.GEMS" and is queued as "<purchaseTime>
                // pack.GEMS", the two-field line IAPSingleItem parses.
                temp[temp.length - 1] = temp[temp.length - 1].toUpperCase();
                String returnString = temp[0];

                for (int i = 1 ; i < temp.length; i++) {
                    returnString = returnString + "." + temp[i];
                }

                Blammo.addPendingTransaction(purchaseTime + " " + returnString);

                Log.i("!!!onPurchaseStateChange!!!", "purchaseStateChanged end");

            }
        }

        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
            // Only a user cancel dismisses the please-wait indicator here.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {

            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                Blammo.dismissPleaseWait();
            }
        }

        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
            if (responseCode == Consts.ResponseCode.RESULT_OK) {

            } else {

            }
        }
    }
}
