/*
 * Subclasses implement the four callbacks. ResponseHandler queues them on the observer's Handler
 * through post, so they run on that Handler's thread. Opening the buy page is the exception,
 * because it runs directly.
 */
package com.nordanix.blammo;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

/**
 * Receives the market's answers; ResponseHandler runs each callback on the observer's Handler.
 */
public abstract class PurchaseObserver {
    private static final String TAG = "PurchaseObserver";

    private final Activity mActivity;
    private final Handler mHandler;

    /**
     * The Handler chosen here decides which thread runs every callback. The activity is used only
     * to launch the buy page.
     */
    public PurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);

    /** Opens the market's buy page from the observer's activity. */
    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        try {
            // Sending from the activity launches the buy page in its task; the empty intent fills
            // in nothing.
            pendingIntent.send(mActivity, 0, intent);
        } catch (PendingIntent.CanceledException e) {
            Log.e(TAG, "buy page could not be started", e);
        }
    }

    void post(Runnable callback) {
        mHandler.post(callback);
    }
}
