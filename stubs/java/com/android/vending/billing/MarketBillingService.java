package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for Google Play's market billing service (protocol version 2). It answers as the store
 * would for a user who does not pay: billing is supported; a purchase is accepted with a buy page
 * that ends without payment, after which the market broadcasts RESULT_USER_CANCELED for that
 * request; every other request is answered RESULT_OK by broadcast. It never makes an order.
 */
public class MarketBillingService extends Service {
    private static final String TAG = "MarketBillingService";
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;

    private long mNextRequestId = 1;

    private final IMarketBillingService.Stub mBinder = new IMarketBillingService.Stub() {
        public Bundle sendBillingRequest(Bundle request) {
            String method = request.getString("BILLING_REQUEST");
            String packageName = request.getString("PACKAGE_NAME");
            Log.i(TAG, method + " from " + packageName + (request.containsKey("ITEM_ID") ? " item " + request.getString("ITEM_ID") : ""));

            Bundle response = new Bundle();
            response.putInt("RESPONSE_CODE", RESULT_OK);
            if ("CHECK_BILLING_SUPPORTED".equals(method))
                return response;

            long requestId = mNextRequestId++;
            response.putLong("REQUEST_ID", requestId);
            if ("REQUEST_PURCHASE".equals(method)) {
                // Opening the buy page is where the user leaves without paying.
                response.putParcelable("PURCHASE_INTENT", PendingIntent.getBroadcast(MarketBillingService.this,
                        (int) requestId, responseCode(packageName, requestId, RESULT_USER_CANCELED),
                        PendingIntent.FLAG_IMMUTABLE));
            } else {
                sendBroadcast(responseCode(packageName, requestId, RESULT_OK));
            }
            return response;
        }
    };

    private static Intent responseCode(String packageName, long requestId, int code) {
        return new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(packageName)
                .putExtra("request_id", requestId).putExtra("response_code", code);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
