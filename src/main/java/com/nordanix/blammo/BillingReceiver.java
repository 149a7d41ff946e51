/*
 * Turns each market billing broadcast into a call on a fresh BillingService. Every instance shares
 * that class's static connection and request tables, so a new instance per broadcast still sees
 * requests that were sent earlier.
 */
package com.nordanix.blammo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Takes the market's broadcasts (declared in the manifest) to the BillingService.
 */
public class BillingReceiver extends BroadcastReceiver {
    private static final String TAG = "BillingReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BillingService service = new BillingService();
        // The application context is needed because a receiver's own context may not bind
        // services, and these calls can bind the market.
        service.setContext(context.getApplicationContext());

        if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
            service.purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
        } else if (Consts.ACTION_NOTIFY.equals(action)) {
            service.getPurchaseInformation(intent.getStringExtra(Consts.NOTIFICATION_ID));
        } else if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
            // A missing request id defaults to -1, the invalid id, so no sent request matches. A
            // missing or out-of-range code becomes RESULT_ERROR.
            service.checkResponseCode(intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1),
                    Consts.ResponseCode.valueOf(intent.getIntExtra(Consts.INAPP_RESPONSE_CODE,
                            Consts.ResponseCode.RESULT_ERROR.ordinal())));
        } else {
            Log.w(TAG, "unexpected action: " + action);
        }
    }
}
