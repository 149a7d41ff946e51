/*
 * Keeps a single observer in a static field; registering another one replaces it, and registering
 * null silences every callback. Each method copies the field before checking it, so the null check
 * and the post use the same observer. All results except the buy page are posted to the observer's
 * Handler. Results are dropped when no observer is registered.
 */
package com.nordanix.blammo;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

/**
 * Hands the market's answers to the one registered PurchaseObserver, on its Handler.
 */
public class ResponseHandler {
    private static final String TAG = "ResponseHandler";

    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    static void checkBillingSupportedResponse(final boolean supported) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null)
            observer.post(new Runnable() {
                public void run() {
                    observer.onBillingSupported(supported);
                }
            });
    }

    /**
     * This runs on the caller's thread, inside the purchase request, rather than being posted.
     */
    static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
        if (sPurchaseObserver == null) {
            Log.w(TAG, "no observer to open the buy page");
            return;
        }
        sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
    }

    static void purchaseResponse(final Consts.PurchaseState purchaseState, final String productId,
            final int quantity, final long purchaseTime, final String developerPayload) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null)
            observer.post(new Runnable() {
                public void run() {
                    observer.onPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
                }
            });
    }

    /**
     * Java picks this overload or the next one by the request's static type.
     */
    static void responseCodeReceived(final BillingService.RequestPurchase request, final Consts.ResponseCode responseCode) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null)
            observer.post(new Runnable() {
                public void run() {
                    observer.onRequestPurchaseResponse(request, responseCode);
                }
            });
    }

    static void responseCodeReceived(final BillingService.RestoreTransactions request, final Consts.ResponseCode responseCode) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null)
            observer.post(new Runnable() {
                public void run() {
                    observer.onRestoreTransactionsResponse(request, responseCode);
                }
            });
    }
}
